/*
 * Unchecked exception type offering the usual four constructors: no argument, a message, a message
 * with a cause, or a cause alone.
 */
package com.mimetro.touch.tbot.exception;

public class AttachmentMessageException extends RuntimeException {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class shape does
     * not change.
     */
    private static final long serialVersionUID = 893176284160743349L;

    public AttachmentMessageException() {
    }

    public AttachmentMessageException(String message) {
        super(message);
    }

    public AttachmentMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public AttachmentMessageException(Throwable cause) {
        super(cause);
    }
}
