/*
 * An unchecked exception for response processor failures. Each of its four constructors passes its
 * message and cause unchanged to the matching RuntimeException constructor.
 */
package com.mimetro.touch.tbot.exception;

public class ResponseProcessorException extends RuntimeException {

    private static final long serialVersionUID = 6025871928374262193L;

    public ResponseProcessorException() {
    }

    public ResponseProcessorException(String message) {
        super(message);
    }

    public ResponseProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseProcessorException(Throwable cause) {
        super(cause);
    }
}
