/*
 * Unchecked exception type that exposes all five RuntimeException constructors, including the one
 * that controls suppression and stack-trace capture.
 */
package com.mimetro.touch.tbot.exception;

public class PullMessagesException extends RuntimeException {
    
    public PullMessagesException() {
        super();
    }
    
    public PullMessagesException(String message) {
        super(message);
    }
    
    public PullMessagesException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public PullMessagesException(Throwable cause) {
        super(cause);
    }
    
    /**
     * The two flags are passed straight to RuntimeException. false for enableSuppression drops
     * added suppressed exceptions, and false for writableStackTrace skips stack capture.
     */
    public PullMessagesException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
