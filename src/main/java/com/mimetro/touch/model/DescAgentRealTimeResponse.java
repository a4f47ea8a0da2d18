/*
 * Reports one agent's id, status and latest activity; the constructor sets all three and the
 * setters can replace them.
 */
package com.mimetro.touch.model;

public class DescAgentRealTimeResponse {

    private String agentId;

    /**
     * The qualified name avoids this package's own AgentStatus class, which pairs a state with a
     * chat limit.
     */
    private com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus agentStatus;

    /**
     * Boxed Long, so a null passed to the constructor stays null rather than becoming zero.
     */
    private Long latestActivity;

    public DescAgentRealTimeResponse(String agentId,
            com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus agentStatus, Long latestActivity) {
        this.agentId = agentId;
        this.agentStatus = agentStatus;
        this.latestActivity = latestActivity;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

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
