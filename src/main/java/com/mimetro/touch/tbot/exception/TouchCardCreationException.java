/*
 * Thrown by castFromMessage in TouchCardMessage and in TouchCardSubmitMessage when the stanza
 * lacks the expected child element. It is unchecked.
 */
package com.mimetro.touch.tbot.exception;

public class TouchCardCreationException extends RuntimeException {

	private static final long serialVersionUID = 893176284160743349L;

	public TouchCardCreationException() {
	}

	public TouchCardCreationException(String message) {
		super(message);
	}

	public TouchCardCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public TouchCardCreationException(Throwable cause) {
		super(cause);
	}

}
