/*
 * Unchecked exception carrying an optional message; callers need not declare it.
 */
package com.mimetro.touch.exception;

public class NotAuthorizedException extends RuntimeException {

    public NotAuthorizedException() {
    }

    public NotAuthorizedException(String message) {
        super(message);
    }

}
