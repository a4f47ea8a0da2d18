package com.mimetro.touch.cs.client;

/**
 * Unchecked. sendMessage throws it once retryMaxCount attempts have each failed with an
 * IOException, or when its thread is interrupted while it waits to retry.
 */
public class CsClientException extends RuntimeException {

	private static final long serialVersionUID = 5473113873031559510L;

	public CsClientException() {
        super();
    }

    public CsClientException(String message) {
        super(message);
    }

    public CsClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public CsClientException(Throwable cause) {
        super(cause);
    }
}
