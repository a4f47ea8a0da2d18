/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.mimetro.touch.json;

import com.google.gson.Gson;

public class JsonConverter {

    private static final Gson GSON = new Gson();

    public static <T> String serialize(T message) {
        // Null is rejected up front instead of being written as the JSON literal null.
        if (message == null) {
            throw new NullPointerException("message is null");
        }
        return GSON.toJson(message);
    }

    public static <T> T deserialize(String jsonMessage, Class<T> messageType) {
        return GSON.fromJson(jsonMessage, messageType);
    }
}
