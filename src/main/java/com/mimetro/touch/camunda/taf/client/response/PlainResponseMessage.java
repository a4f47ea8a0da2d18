/*
 * Flow response message of type PLAIN that carries a text body.
 */
package com.mimetro.touch.camunda.taf.client.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This message represents response message with plain text body
 * 
 *
 */
public class PlainResponseMessage extends FlowResponseMessage<String> {

    /**
     * Jackson builds instances from only the body and businessKey properties, and the type is
     * always fixed to PLAIN.
     */
    @JsonCreator
    public PlainResponseMessage(@JsonProperty("body") String body, @JsonProperty("businessKey") String businessKey) {
        super(FlowResponseMessageType.PLAIN, body, businessKey);
    }

}
