/*
 * Service contract for chat history and message delivery statuses. It reads history by session,
 * room JID, or tenant and client, optionally within a time range; it saves messages and delivery
 * statuses; and it joins history records with their messages' statuses into
 * ChatHistoryRecordWrapper results.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.model.ChatHistoryRecordWrapper;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;

import java.util.Collection;
import java.util.Set;

public interface ChatHistoryService {
    Iterable<ChatHistoryRecord> getChatHistoryRecords(String sessionId);

    Iterable<ChatHistoryRecord> getChatHistoryRecordsByRoomJid(String roomJid);

    Iterable<ChatHistoryRecord> getChatHistoryRecordsByRoomJid(String roomJid, long timeFrom, long timeTo);

    Iterable<ChatHistoryRecord> getChatHistoryRecords(String sessionId, long timeFrom, long timeTo);

    Iterable<ChatHistoryRecord> getChatHistoryRecords(String tenantId, String clientId, long timeFrom, long timeTo);

    Iterable<MessageDeliveryStatusRecord> getDeliveryStatusRecords(String messageId);

    Iterable<MessageDeliveryStatusRecord> getDeliveryStatusRecords(Set<String> messageIds);

    void saveMessageInHistory(ChatHistoryRecord message);

    void saveMessageDeliveryStatus(MessageDeliveryStatusRecord deliveryStatusRecord);

    Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(String sessionId, int latestMessagesNumber);

    Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(String sessionId, boolean returnDisplayMessage);

    /**
     * Takes history that has already been fetched, so records from any getter above can be paired
     * with their delivery statuses.
     */
    Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(Iterable<ChatHistoryRecord> history, boolean returnDisplayMessage);
}
