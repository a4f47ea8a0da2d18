/*
 * A message's values are set only in its constructors and read through its getters; the
 * three-argument constructor passes a null id to the four-argument one.
 */
package com.mimetro.touch.camunda.taf.client.response;

/**
 * One message of a {@link FlowResponse}: its type tells how the body is to be used.
 * 
 */
public class FlowResponseMessage<T> {

    private String id;

    private FlowResponseMessageType type;

    private T body;

    private String businessKey;

    /**
     * The id stays null.
     */
    public FlowResponseMessage(FlowResponseMessageType type, T body, String businessKey) {
        this(null, type, body, businessKey);
    }

    public FlowResponseMessage(String id, FlowResponseMessageType type, T body, String businessKey) {
        this.id = id;
        this.type = type;
        this.body = body;
        this.businessKey = businessKey;
    }

    public String getId() {
        return id;
    }

    public FlowResponseMessageType getType() {
        return type;
    }

    public T getBody() {
        return body;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    @Override
    public String toString() {
        // The body is printed through its own toString, so this string is only as readable as that
        // of the body type.
        return "FlowResponseMessage [id=" + id + ", type=" + type + ", body=" + body + ", businessKey=" + businessKey
                + "]";
    }

}
