/*
 * Unchecked exception type with constructors for no argument, a message, a message plus cause, or
 * a cause.
 */
package com.mimetro.touch.tbot.exception;

public class XmppAccountDeleteException extends RuntimeException {
    public XmppAccountDeleteException() {
    }

    public XmppAccountDeleteException(String message) {
        super(message);
    }

    public XmppAccountDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A cause-only call takes cause.toString() as its message, or null when no cause is given.
     */
    public XmppAccountDeleteException(Throwable cause) {
        super(cause);
    }
}
