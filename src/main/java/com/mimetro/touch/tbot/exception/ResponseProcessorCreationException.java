/*
 * An unchecked exception for failures while creating a response processor. It adds nothing to
 * RuntimeException, and its four constructors pass their arguments to the matching super
 * constructor.
 */
package com.mimetro.touch.tbot.exception;

public class ResponseProcessorCreationException extends RuntimeException {

	private static final long serialVersionUID = 1092869456974762551L;

	public ResponseProcessorCreationException() {
	}

	public ResponseProcessorCreationException(String message) {
		super(message);
	}

	public ResponseProcessorCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseProcessorCreationException(Throwable cause) {
		super(cause);
	}

}
