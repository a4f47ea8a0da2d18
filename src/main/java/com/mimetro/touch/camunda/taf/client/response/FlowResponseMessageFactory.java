/*
 * Static helpers that build FlowResponseMessage instances, either generic ones with a chosen type
 * and body, or typed subclasses for plain text, touch cards, errors and events.
 */
package com.mimetro.touch.camunda.taf.client.response;

import java.io.IOException;

/**
 * Factory used to create various types of {@link FlowResponseMessage} messages.
 * 
 *
 */
public abstract class FlowResponseMessageFactory {

    /**
     * The raw return type and Object body let any body be wrapped. This overload also sets the
     * message id, which the other overload does not pass.
     */
    public static FlowResponseMessage createGeneralMessage(String id, FlowResponseMessageType type, Object body,
            String businessKey) {
        return new FlowResponseMessage<>(id, type, body, businessKey);
    }

    public static FlowResponseMessage createGeneralMessage(FlowResponseMessageType type, Object body,
            String businessKey) {
        return new FlowResponseMessage<>(type, body, businessKey);
    }

    public static PlainResponseMessage createPlainMessage(String text, String businessKey) {
        return new PlainResponseMessage(text, businessKey);
    }

    /**
     * Passes on the IOException that TCardResponseMessage raises when jsonData cannot be parsed as
     * JSON.
     */
    public static TCardResponseMessage createTouchCardMessage(String tCardId, String jsonData, String businessKey)
            throws IOException {
        return new TCardResponseMessage(tCardId, jsonData, businessKey);
    }

    public static ErrorResponseMessage createErrorMessage(String message, String businessKey) {
        return new ErrorResponseMessage(message, businessKey);
    }

    public static EventResponseMessage createEventMessage(String message, String businessKey) {
        return new EventResponseMessage(message, businessKey);
    }

}
