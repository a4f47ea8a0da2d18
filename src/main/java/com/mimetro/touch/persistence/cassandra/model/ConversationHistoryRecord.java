/*
 * Mutable holder for one conversation history entry: callers fill it through the setters and read
 * it back through the getters, with no checks, copies or derived values in between.
 */
package com.mimetro.touch.persistence.cassandra.model;

/**
 * Holds one conversation of a client within a tenant, with its start time, duration and holder.
 */
public class ConversationHistoryRecord {

	/**
	 * The identifier fields stay null until set, and nothing here requires them or checks that
	 * they are non-empty.
	 */
	private String tenantId;
	private String clientId;
	private String conversationId;
	/**
	 * Both long fields are zero when never set, so zero can't be told apart from a missing value.
	 */
	private long daystartUtc;
	private long duration;
	private ConversationHolder conversationHolder;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public long getDaystartUtc() {
		return daystartUtc;
	}

	public void setDaystartUtc(long daystartUtc) {
		this.daystartUtc = daystartUtc;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public ConversationHolder getConversationHolder() {
		return conversationHolder;
	}

	public void setConversationHolder(ConversationHolder conversationHolder) {
		// Stores the caller's own reference, so later changes to that holder object show through
		// this record.
		this.conversationHolder = conversationHolder;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
}
