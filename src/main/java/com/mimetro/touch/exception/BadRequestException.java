package com.mimetro.touch.exception;

/**
 * Unchecked; thrown when a caller passes a missing or invalid argument.
 */
public class BadRequestException extends RuntimeException {

    public BadRequestException(String message) {
        super(message);
    }

}
