/*
 * Unchecked exception that TouchApiClient raises for unexpected HTTP status codes and in which it
 * wraps I/O, URI and other request failures.
 */
package com.mimetro.touch.demo.api;

public class TouchApiClientException extends RuntimeException {

	private static final long serialVersionUID = -2997715719229538673L;

	public TouchApiClientException() {
        super();
    }

    public TouchApiClientException(String message) {
        super(message);
    }

    public TouchApiClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public TouchApiClientException(Throwable cause) {
        super(cause);
    }
}
