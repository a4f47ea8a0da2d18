/*
 * Mutable snapshot of one agent's live state within a tenant: last activity, status and
 * conversation count, set through setters and rendered by toString for logs.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.AgentStatus;

public class AgentRealTimeStatisticRecord {

	private String tenantId;
	private String agentJid;
	/**
	 * Unset longs read as zero, and status stays null until setStatus is called.
	 */
	private long lastActivity;
	private AgentStatus status;
	private long conversationCount;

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

	public long getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}

	public AgentStatus getStatus() {
		return status;
	}

	public void setStatus(AgentStatus status) {
		this.status = status;
	}

	public long getConversationCount() {
		return conversationCount;
	}

	public void setConversationCount(long conversationCount) {
		this.conversationCount = conversationCount;
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text null, so toString still works on a
		// partly filled record; the string fields are quoted, while the numbers and status are
		// not.
		return "AgentRealTimeStatisticRecord{" +
			"tenantId='" + tenantId + '\'' +
			", agentJid='" + agentJid + '\'' +
			", lastActivity=" + lastActivity +
			", status=" + status +
			", conversationCount=" + conversationCount +
			'}';
	}
}
