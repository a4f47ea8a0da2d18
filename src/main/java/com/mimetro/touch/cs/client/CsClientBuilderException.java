/*
 * Unchecked builder failure: CsClientBuilder.buildFromFile throws it when the host property is
 * missing or empty, and wraps I/O and number-format errors in it.
 */
package com.mimetro.touch.cs.client;

public class CsClientBuilderException extends RuntimeException {

	private static final long serialVersionUID = -6192118148455244874L;

	public CsClientBuilderException() {
        super();
    }

    public CsClientBuilderException(String message) {
        super(message);
    }

    public CsClientBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public CsClientBuilderException(Throwable cause) {
        super(cause);
    }
}
