/*
 * Delivery status of one message from a given sender, built through the constructor and rendered
 * either as a debug string or as a small JSON object. Both toString and toJson call
 * deliveryStatus.toString(), so a null status makes either one throw NullPointerException.
 */
package com.mimetro.touch.persistence.cassandra.model;

import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;

public class MessageDeliveryStatusRecord {

    private String messageId;
    private DeliveryStatus deliveryStatus;
    private String senderJid;

    /**
     * The parameter named status fills deliveryStatus. All three values are stored as given,
     * without checks.
     */
    public MessageDeliveryStatusRecord(String messageId, DeliveryStatus status, String senderJid) {
        this.messageId = messageId;
        this.deliveryStatus = status;
        this.senderJid = senderJid;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    @Override
    public String toString() {
        // Unlike toJson, this output includes messageId and quotes every value; a null messageId
        // or senderJid appears as the text null.
        return new StringBuilder("MessageDeliveryStatusRecord{")
                .append("messageId='").append(messageId).append('\'')
                .append(", deliveryStatus='").append(deliveryStatus.toString()).append('\'')
                .append(", senderJid='").append(senderJid).append('\'')
                .append('}')
                .toString();
    }

    /**
     * Builds the JSON text by appending strings, so only the sender and delivery-status keys
     * appear and messageId is left out. For example, sender a and a status printing as s give
     * {"sender":"a","delivery-status":"s"}, and a null senderJid becomes "null" inside the quotes.
     */
    public String toJson(){
        StringBuilder sb = new StringBuilder();
        sb.append("{\"sender\":\"");
        sb.append(senderJid);
        sb.append("\",\"delivery-status\":\"");
        sb.append(deliveryStatus.toString());
        sb.append("\"}");

        return sb.toString();
    }
}
