/*
 * Mutable count of conversations for one tenant and day, where ConversationHolder tells whether
 * the count belongs to bots or agents.
 */
package com.mimetro.touch.persistence.cassandra.model;

public class ConversationCountRecord {

	private String tenantId;
	/**
	 * A plain long with no rounding here, so the caller must supply the exact day start value.
	 */
	private long daystartUtc;
	private long count;
	private ConversationHolder conversationHolder;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public long getDaystartUtc() {
		return daystartUtc;
	}

	public void setDaystartUtc(long daystartUtc) {
		this.daystartUtc = daystartUtc;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public ConversationHolder getConversationHolder() {
		return conversationHolder;
	}

	public void setConversationHolder(ConversationHolder conversationHolder) {
		this.conversationHolder = conversationHolder;
	}
}
