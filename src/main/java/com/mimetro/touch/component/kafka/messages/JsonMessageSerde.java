package com.mimetro.touch.component.kafka.messages;

import static java.util.Objects.requireNonNull;

import com.google.gson.Gson;

/**
 * One shared Gson is used, and Gson is thread-safe, so concurrent calls are fine.
 */
public class JsonMessageSerde {
  private static final Gson GSON = new Gson();

  /**
   * @param message A non null message
   * @param <T> message type
   * @return JSON string representing message
   */
  public static <T> String serialize(T message) {
    requireNonNull(message, "message is null");

    return GSON.toJson(message);
  }

  /**
   * @param jsonMessage JSON string representing message
   */
  public static <T> T deserialize(String jsonMessage, Class<T> messageType) {
    // A null jsonMessage gives null rather than an exception.
    return GSON.fromJson(jsonMessage, messageType);
  }
}
