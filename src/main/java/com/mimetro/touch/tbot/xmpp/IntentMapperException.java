/*
 * Unchecked exception that can be thrown without a throws clause; each constructor hands its
 * message and cause to RuntimeException.
 */
package com.mimetro.touch.tbot.xmpp;

public class IntentMapperException extends RuntimeException {
    public IntentMapperException() {
    }

    public IntentMapperException(String message) {
        super(message);
    }

    public IntentMapperException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntentMapperException(Throwable cause) {
        super(cause);
    }
}
