/*
 * Unchecked exception that KafkaProducerClient throws, wrapping the cause, when waiting for a send
 * fails; BaseTopic rethrows it as TopicException.
 */
package com.mimetro.touch.component.kafka.exceptions;

public class KafkaProducerClientException extends RuntimeException {
    public KafkaProducerClientException() {
    }

    public KafkaProducerClientException(String message) {
        super(message);
    }

    public KafkaProducerClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public KafkaProducerClientException(Throwable cause) {
        super(cause);
    }
}
