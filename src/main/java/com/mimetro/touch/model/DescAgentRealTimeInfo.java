/*
 * Holds an agent's status and latest activity value, both of which stay null until set.
 */
package com.mimetro.touch.model;

public class DescAgentRealTimeInfo {

    /**
     * Fully qualified because the simple name AgentStatus in this package refers to the model
     * class, not this persistence type.
     */
    private com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus agentStatus;

    private Long latestActivity;

    public com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus agentStatus) {
        this.agentStatus = agentStatus;
    }

    public Long getLatestActivity() {
        return latestActivity;
    }

    public void setLatestActivity(Long latestActivity) {
        this.latestActivity = latestActivity;
    }
}
