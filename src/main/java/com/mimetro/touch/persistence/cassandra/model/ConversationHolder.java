/*
 * Says who holds a conversation, a bot or an agent; ConversationCountRecord uses it to split
 * counts.
 */
package com.mimetro.touch.persistence.cassandra.model;

public enum ConversationHolder {
	BOT,
	AGENT
}
