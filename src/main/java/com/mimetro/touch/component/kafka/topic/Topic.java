/*
 * Contract for sending one message of type T and returning it.
 */
package com.mimetro.touch.component.kafka.topic;

public interface Topic<T> {
    T send(T msg);
}
