package com.mimetro.touch.component.kafka.exceptions;

/**
 * Unchecked wrapper for a failure to send to a Kafka topic.
 */
public class TopicException extends RuntimeException {

    public TopicException(Throwable cause) {
        super(cause);
    }
}
