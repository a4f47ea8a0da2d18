/*
 * Unchecked exception type with the standard four constructors: none, message, message with cause,
 * and cause only.
 */
package com.mimetro.touch.tbot.exception;

public class TafCommandProcessorException extends RuntimeException {

    public TafCommandProcessorException() {
    }

    public TafCommandProcessorException(String message) {
        super(message);
    }

    public TafCommandProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Given just a cause, the message becomes cause.toString(), or null if the cause is null.
     */
    public TafCommandProcessorException(Throwable cause) {
        super(cause);
    }
}
