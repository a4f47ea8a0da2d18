/*
 * Pairs an agent state with a maximum chat count; the count is a boxed Integer, so it may be null
 * when unset.
 */
package com.mimetro.touch.model;

public class AgentStatus {

    private AgentState state;

    private Integer maxChats;

    public AgentStatus(AgentState state, Integer maxChats) {
        this.state = state;
        this.maxChats = maxChats;
    }

    public AgentState getState() {
        return state;
    }

    public void setState(AgentState state) {
        this.state = state;
    }

    public Integer getMaxChats() {
        return maxChats;
    }

    public void setMaxChats(Integer maxChats) {
        this.maxChats = maxChats;
    }
}
