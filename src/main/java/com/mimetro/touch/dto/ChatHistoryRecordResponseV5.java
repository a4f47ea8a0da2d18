/*
 * Holds the five values of one history message, each with a getter and a setter and no checks, so
 * every value is whatever the caller last set.
 */
package com.mimetro.touch.dto;

import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;

import java.util.List;

/**
 * One history message as sent to the client (JSON); filled from model.ChatHistoryRecordWrapper.
 */
public class ChatHistoryRecordResponseV5 {

    private String messageId;
    /**
     * Stays 0 when never set; nothing here fixes its unit.
     */
    private long messageTime;
    private String message;
    /**
     * Stays null when never set, as do the id and text.
     */
    private MessageType messageType;
    /**
     * Stays null, not empty, until set; the list is kept and returned by reference, so later
     * changes made by the caller show through.
     */
    private List<MessageDeliveryStatusRecord> deliveryStatuses;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public List<MessageDeliveryStatusRecord> getDeliveryStatuses() {
        return deliveryStatuses;
    }

    public void setDeliveryStatuses(List<MessageDeliveryStatusRecord> deliveryStatuses) {
        this.deliveryStatuses = deliveryStatuses;
    }
}
