package com.mimetro.touch.camunda.taf.client.response;

/**
 * This message type represents an error that occurred in the Flow.
 * 
 *
 */
public class ErrorResponseMessage extends FlowResponseMessage<String> {

    /**
     * The type is always ERROR. The message text becomes the body.
     */
    public ErrorResponseMessage(String message, String businessKey) {
        super(FlowResponseMessageType.ERROR, message, businessKey);
    }

}
