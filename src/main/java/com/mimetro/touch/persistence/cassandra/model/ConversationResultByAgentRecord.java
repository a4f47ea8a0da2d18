/*
 * Mutable result of one conversation tied to one agent: tenant, conversation id, agent, result
 * type, time and client type, all set through setters without checks. It carries the same fields
 * as ConversationResultRecord plus agentJid. The two classes share no supertype, so code moving
 * data between them must copy each field by hand.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;
import com.mimetro.touch.persistence.cassandra.model.enums.ConversationResultType;

public class ConversationResultByAgentRecord {

	private String tenantId;
	private String conversationId;
	private String agentJid;
	private ConversationResultType conversationResult;
	/**
	 * The value defaults to zero and its unit is not fixed here.
	 */
	private long conversationTime;
	/**
	 * The client type is null until set; no default is applied.
	 */
	private ClientType clientType;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getAgentJid() {
		return agentJid;
	}

	public void setAgentJid(String agentJid) {
		this.agentJid = agentJid;
	}

	public ConversationResultType getConversationResult() {
		return conversationResult;
	}

	public void setConversationResult(ConversationResultType conversationResult) {
		this.conversationResult = conversationResult;
	}

	public long getConversationTime() {
		return conversationTime;
	}

	public void setConversationTime(long conversationTime) {
		this.conversationTime = conversationTime;
	}

	public ClientType getClientType() {
		return clientType;
	}

	public void setClientType(ClientType clientType) {
		this.clientType = clientType;
	}
}
