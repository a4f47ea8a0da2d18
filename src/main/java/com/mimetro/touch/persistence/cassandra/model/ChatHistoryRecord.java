/*
 * Read-only after construction, since all nine values are set in one constructor call and only
 * getters follow; the chat history repository both writes it to its three tables and builds it
 * from each row it reads.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;

/**
 * One chat message as kept in the chat history tables. messageTime is epoch milliseconds.
 */
public class ChatHistoryRecord {

    private String sessionId;
    private long messageTime;
    /**
     * Together with messageTime this identifies the row when updateDeliveryStatus changes its
     * delivery status in each table.
     */
    private String messageId;
    private String messageText;
    /**
     * Stored in its own display_message column; ChatHistoryRecordWrapper returns this instead of
     * messageText when asked for the display text.
     */
    private String displayMessage;
    private MessageType messageType;
    private String tenantId;
    private String clientId;
    private String roomJid;

    public ChatHistoryRecord(String sessionId, long messageTime, String messageId, String messageText,
                             String displayMessage, MessageType messageType, String tenantId, String clientId,
                             String roomJid) {
        this.sessionId = sessionId;
        this.messageTime = messageTime;
        this.messageId = messageId;
        this.messageText = messageText;
        this.displayMessage = displayMessage;
        this.messageType = messageType;
        this.tenantId = tenantId;
        this.clientId = clientId;
        this.roomJid = roomJid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRoomJid() {
        return roomJid;
    }
}
