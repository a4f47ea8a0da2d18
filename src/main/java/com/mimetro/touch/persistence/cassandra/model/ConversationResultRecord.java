/*
 * Mutable outcome of one conversation for a tenant with no agent attached, holding the result
 * type, a time value and the client type. Reference fields start null and conversationTime starts
 * at zero, so a record read before every setter has run carries partial data.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;
import com.mimetro.touch.persistence.cassandra.model.enums.ConversationResultType;

public class ConversationResultRecord {

	private String tenantId;
	private String conversationId;
	/**
	 * This stays null unless setConversationResult is called; nothing here supplies a default.
	 */
	private ConversationResultType conversationResult;
	private long conversationTime;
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
