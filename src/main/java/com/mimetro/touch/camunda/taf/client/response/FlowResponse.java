package com.mimetro.touch.camunda.taf.client.response;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a {@link FlowResponse} from TAF Engine.
 * 
 *
 */
public class FlowResponse<D extends FlowResponseMessage<?>> {

    /**
     * List of messages represents all information returned from TAF engine to
     * the client.
     */
    private List<D> messages;

    /**
     * Starts with an empty mutable list, so addMessage works at once.
     */
    public FlowResponse() {
        messages = new LinkedList<>();
    }

    /**
     * Stores the given list without copying. addMessage and addMessages then change the caller's
     * list and fail if it is null or unmodifiable.
     */
    public FlowResponse(List<D> messages) {
        this.messages = messages;
    }

    public List<D> getMessages() {
        return messages;
    }

    public void setMessages(List<D> messages) {
        this.messages = messages;
    }

    public void addMessages(List<D> messages) {
        this.messages.addAll(messages);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public FlowResponse<D> addMessage(D message) {
        this.messages.add(message);
        return this;
    }

    @Override
    public String toString() {
        return "FlowResponse [messages=" + messages + "]";
    }

}
