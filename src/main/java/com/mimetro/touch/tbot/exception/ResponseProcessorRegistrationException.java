/*
 * An unchecked exception for failures while registering a response processor. Callers need not
 * declare it, and each constructor forwards its message and cause to RuntimeException.
 */
package com.mimetro.touch.tbot.exception;

public class ResponseProcessorRegistrationException extends RuntimeException {

    private static final long serialVersionUID = -6369120430703046857L;

    public ResponseProcessorRegistrationException() {
    }

    public ResponseProcessorRegistrationException(String message) {
        super(message);
    }

    public ResponseProcessorRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseProcessorRegistrationException(Throwable cause) {
        super(cause);
    }
}
