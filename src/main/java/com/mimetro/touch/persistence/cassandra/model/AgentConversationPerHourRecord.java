/*
 * Mutable holder of per-agent conversation counters for one tenant, client type and time value,
 * filled through setters and read back through matching getters with no validation or derived
 * state. The counters are primitive longs, so an unset counter reads as zero, while the tenant,
 * agent and client type stay null until set.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;

public class AgentConversationPerHourRecord {

    private String tenantId;
    private String agentJid;
    private ClientType clientType;
    /**
     * The time is a plain long; nothing here fixes its unit or rounds it to an hour boundary, so
     * writers and readers must share that convention.
     */
    private long time;
    /**
     * The four counters are independent, and nothing here keeps them consistent with each other.
     */
    private long resolved;
    private long abandoned;
    private long acceptedTransfers;
    private long requestedTransfers;


    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAgentJid() {
        return agentJid;
    }

    public void setAgentJid(String agentJid) {
        this.agentJid = agentJid;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getResolved() {
        return resolved;
    }

    public void setResolved(long resolved) {
        this.resolved = resolved;
    }

    public long getAbandoned() {
        return abandoned;
    }

    public void setAbandoned(long abandoned) {
        this.abandoned = abandoned;
    }

    public long getAcceptedTransfers() {
        return acceptedTransfers;
    }

    public void setAcceptedTransfers(long acceptedTransfers) {
        this.acceptedTransfers = acceptedTransfers;
    }

    public long getRequestedTransfers() {
        return requestedTransfers;
    }

    public void setRequestedTransfers(long requestedTransfers) {
        this.requestedTransfers = requestedTransfers;
    }
}
