package com.galronor;

/**
 * Unchecked: BotClient throws it from methods that declare nothing.
 */
public class BotClientException extends RuntimeException {

  public BotClientException(String message) {
    super(message);
  }

  public BotClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
