/*
 * Unchecked exception type offering constructors for no argument, a message, a message with cause,
 * or a cause.
 */
package com.mimetro.touch.tbot.exception;

public class XmppCreateRosterException extends RuntimeException {
    public XmppCreateRosterException() {
    }

    public XmppCreateRosterException(String message) {
        super(message);
    }

    public XmppCreateRosterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes cause.toString() here, or null when the cause passed in is null.
     */
    public XmppCreateRosterException(Throwable cause) {
        super(cause);
    }
}
