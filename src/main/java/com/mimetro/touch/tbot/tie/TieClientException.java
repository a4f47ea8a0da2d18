/*
 * Unchecked error raised by TieClient for bad URLs, communication failures and replies that are
 * neither 200 nor 404, so callers are not forced to catch it.
 */
package com.mimetro.touch.tbot.tie;

public class TieClientException extends RuntimeException {
    public TieClientException() {
    }

    public TieClientException(String message) {
        super(message);
    }

    public TieClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public TieClientException(Throwable cause) {
        super(cause);
    }
}
