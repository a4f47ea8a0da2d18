package com.mimetro.touch.model;

import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * A history record with the delivery statuses of its message. The message is the stored stanza,
 * or its display text when returnDisplayMessage is set. Its getters are copied by name into
 * dto.ChatHistoryRecordResponseV5.
 */
public class ChatHistoryRecordWrapper {

    private String messageId;
    private long messageTime;
    private String message;
    private MessageType messageType;
    private List<MessageDeliveryStatusRecord> deliveryStatuses = new ArrayList<>();

    public ChatHistoryRecordWrapper(ChatHistoryRecord record, boolean returnDisplayMessage) {
        this.messageId = record.getMessageId();
        this.messageTime = record.getMessageTime();
        this.message = returnDisplayMessage ? record.getDisplayMessage() : record.getMessageText();
        this.messageType = record.getMessageType();
    }

    public void writeDeliveryStatuses(List<MessageDeliveryStatusRecord> deliveryStatuses) {
        this.deliveryStatuses = deliveryStatuses;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getMessage() {
        return message;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public List<MessageDeliveryStatusRecord> getDeliveryStatuses() {
        return deliveryStatuses;
    }
}
