/*
 * Unchecked exception type built from nothing, a message, a message with a cause, or a cause
 * alone.
 */
package com.mimetro.touch.tbot.exception;

public class XmppAccountRegistrationException extends RuntimeException {
    public XmppAccountRegistrationException() {
    }

    public XmppAccountRegistrationException(String message) {
        super(message);
    }

    public XmppAccountRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With just a cause, the message is cause.toString(), or null if the cause is null.
     */
    public XmppAccountRegistrationException(Throwable cause) {
        super(cause);
    }
}
