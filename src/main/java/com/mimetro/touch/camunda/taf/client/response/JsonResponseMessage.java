/*
 * Flow response message whose body is a Jackson JsonNode and whose message type is chosen by the
 * caller.
 */
package com.mimetro.touch.camunda.taf.client.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * This message represents response message with JSON body
 * 
 *
 */
public class JsonResponseMessage extends FlowResponseMessage<JsonNode> {

    public JsonResponseMessage(FlowResponseMessageType type, JsonNode body,
            String businessKey) {
        super(type, body, businessKey);
    }
    
    /**
     * Jackson uses this constructor when deserializing, mapping the id, type, body and businessKey
     * JSON properties to its arguments.
     */
    @JsonCreator
    public JsonResponseMessage(@JsonProperty("id") String id, @JsonProperty("type") FlowResponseMessageType type ,@JsonProperty("body") JsonNode body, @JsonProperty("businessKey") String businessKey){
        super(id, type, body, businessKey);
    }

}
