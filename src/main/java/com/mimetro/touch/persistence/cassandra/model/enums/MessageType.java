/*
 * Three message types: bot, client and agent messages.
 */
package com.mimetro.touch.persistence.cassandra.model.enums;

public enum MessageType {
    BOT_MESSAGE,
    CLIENT_MESSAGE,
    AGENT_MESSAGE
}
