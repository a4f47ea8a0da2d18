package com.mimetro.touch.camunda.taf.client.response;

/**
 * This represents a message of event type to the client
 * 
 *
 */
public class EventResponseMessage extends FlowResponseMessage<String> {

    /**
     * The type is always EVENT. The string becomes the body.
     */
    public EventResponseMessage(String body, String businessKey) {
        super(FlowResponseMessageType.EVENT, body, businessKey);
    }
}
