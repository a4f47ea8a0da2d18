/*
 * Unchecked exception type with constructors for no argument, a message, a message with a cause,
 * or only a cause.
 */
package com.mimetro.touch.tbot.exception;

public class CouldNotObtainXmppConnectionException extends RuntimeException {
    public CouldNotObtainXmppConnectionException() {
    }

    public CouldNotObtainXmppConnectionException(String message) {
        super(message);
    }

    public CouldNotObtainXmppConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, Throwable uses cause.toString() as the message, or null when the cause is
     * null.
     */
    public CouldNotObtainXmppConnectionException(Throwable cause) {
        super(cause);
    }
}
