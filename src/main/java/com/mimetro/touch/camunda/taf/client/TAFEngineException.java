package com.mimetro.touch.camunda.taf.client;

/**
 * An exception class used to represent exceptions occurred during communication
 * with the TAF Engine.
 * 
 */
public class TAFEngineException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = -3746189013211558305L;

	/**
	 * Default constructor for exception
	 */
	public TAFEngineException() {
		super();
	}

	public TAFEngineException(String message) {
		super(message);
	}
	
	public TAFEngineException(Throwable cause){
		super(cause);
	}
	
	public TAFEngineException(String message, Throwable cause) {
		super(message,cause);
	}
	
	/**
	 * Exposes Throwable's suppression and writable-stack-trace switches.
	 */
	public TAFEngineException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace){
		super(message, cause, enableSuppression, writableStackTrace);
	}
	
}
