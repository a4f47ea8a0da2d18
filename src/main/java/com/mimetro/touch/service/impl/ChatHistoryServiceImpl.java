/*
 * Reads and writes chat history and message delivery status records through two Cassandra
 * repositories. The lookup methods check their arguments and raise BadRequestException before
 * querying. The getChatHistoryWithDeliveryStatuses overloads first collect history records keyed
 * by message id. They then fetch the statuses for all those ids in one batch call. Each record's
 * own statuses are then filtered out and written into its ChatHistoryRecordWrapper. The save
 * methods pass records straight to the repositories without checks.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.exception.BadRequestException;
import com.mimetro.touch.model.ChatHistoryRecordWrapper;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.repository.ChatHistoryRecordRepository;
import com.mimetro.touch.persistence.cassandra.repository.MessageDeliveryStatusRepository;
import com.mimetro.touch.service.ChatHistoryService;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatHistoryServiceImpl implements ChatHistoryService {

    private Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private ChatHistoryRecordRepository chatHistoryRecordRepository;

    @Autowired
    private MessageDeliveryStatusRepository messageDeliveryStatusRepository;

    @Override
    public Iterable<ChatHistoryRecord> getChatHistoryRecords(String sessionId) {
        log.debug("Processing get chat history records for session id {}", sessionId);
        return chatHistoryRecordRepository.findBySessionId(sessionId);
    }

    @Override
    public Iterable<ChatHistoryRecord> getChatHistoryRecordsByRoomJid(String roomJid) {
        log.debug("Processing get chat history records for roomJid {}", roomJid);
        return chatHistoryRecordRepository.findByRoomJid(roomJid);
    }

    @Override
    public Iterable<ChatHistoryRecord> getChatHistoryRecordsByRoomJid(String roomJid, long startTimestamp, long endTimestamp){
        if (Strings.isNullOrEmpty(roomJid)) {
            throw new BadRequestException("roomJid parameter is required");
        }
        log.debug("Processing get chat history records for session id {} from {} to {}", roomJid, startTimestamp, endTimestamp);
        Iterable<ChatHistoryRecord> chatHistoryRecords;
        // The only condition is a positive start. endTimestamp goes to the range query unchecked,
        // so it is not validated as it is in the session id variant. A start of 0 or less returns
        // every record for the room, whatever the end.
        if(startTimestamp > 0){
            chatHistoryRecords = chatHistoryRecordRepository.findByRoomJidAndTimeRange(roomJid, startTimestamp, endTimestamp);
        } else {
            chatHistoryRecords = chatHistoryRecordRepository.findByRoomJid(roomJid);
        }
        return chatHistoryRecords;
    }

    @Override
    public Iterable<ChatHistoryRecord> getChatHistoryRecords(String sessionId, long startTimestamp, long endTimestamp){
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId parameter is required");
        }
        // Rejects the range before logging or querying; see checkTimeRange for the accepted
        // values.
        if (!checkTimeRange(startTimestamp, endTimestamp)) {
            throw new BadRequestException("Invalid time range");
        }
        log.debug("Processing get chat history records for session id {} from {} to {}", sessionId, startTimestamp, endTimestamp);
        return chatHistoryRecordRepository.findBySessionIdAndTimeRange(sessionId, startTimestamp, endTimestamp);
    }

    @Override
    public Iterable<ChatHistoryRecord> getChatHistoryRecords(String tenantId, String clientId, long startTimestamp, long endTimestamp) {
        if (Strings.isNullOrEmpty(tenantId)) {
            throw new BadRequestException("tenantId parameter is required");
        }
        if (Strings.isNullOrEmpty(clientId)) {
            throw new BadRequestException("clientId parameter is required");
        }
        if (!checkTimeRange(startTimestamp, endTimestamp)) {
            throw new BadRequestException("Invalid time range");
        }

        log.debug("Processing get chat history records for client id {} and tenant id {} from {} to {}", clientId, tenantId, startTimestamp, endTimestamp);
        return chatHistoryRecordRepository.findByClientAndTenantIdAndTimeRange(clientId, tenantId, startTimestamp, endTimestamp);
    }


    @Override
    public Iterable<MessageDeliveryStatusRecord> getDeliveryStatusRecords(String messageId) {
        if (Strings.isNullOrEmpty(messageId)) {
            throw new BadRequestException("messageId parameter is required");
        }
        log.debug("Processing get delivery status records for message id={}", messageId);
        return messageDeliveryStatusRepository.findByMessageId(messageId);
    }

    @Override
    public Iterable<MessageDeliveryStatusRecord> getDeliveryStatusRecords(Set<String> messageIDs) {
        if (messageIDs == null || messageIDs.isEmpty()) {
            throw new BadRequestException("messageIDs parameter is required");
        }
        log.debug("Processing get delivery status records for messages ...");
        return messageDeliveryStatusRepository.findByMessageIDs(messageIDs);
    }

    @Override
    public void saveMessageInHistory(ChatHistoryRecord record) {
        chatHistoryRecordRepository.save(record);
    }

    @Override
    public void saveMessageDeliveryStatus(MessageDeliveryStatusRecord record) {
        messageDeliveryStatusRepository.save(record);
    }

    @Override
    public Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(String sessionId, int limit) {
        log.debug("Processing get chat history records for session id {}", sessionId);

        // The cast requires the Iterable from the repository to be a List. Any other type fails
        // here with ClassCastException.
        @SuppressWarnings("unchecked")
        List<ChatHistoryRecord> records = (List<ChatHistoryRecord>) chatHistoryRecordRepository.findBySessionId(sessionId, limit);

        log.debug("Start retrieving chat history records with delivery statuses...");

        // LinkedHashMap keeps records in repository order. A repeated message id replaces the
        // earlier wrapper but keeps the first position, so the result can hold fewer wrappers than
        // there were records.
        Map<String, ChatHistoryRecordWrapper> mapWrappedRecords = new LinkedHashMap<>();
        // The guard is needed because getDeliveryStatusRecords(Set) throws BadRequestException on
        // an empty set. With no records the method returns an empty collection without querying
        // statuses.
        if (!records.isEmpty()) {
            records.forEach((ChatHistoryRecord record) -> {
                mapWrappedRecords.put(record.getMessageId(), new ChatHistoryRecordWrapper(record, false));
            });
            // One batch query covers every message id. The next line then scans the whole result
            // once per message, so 50 messages and 100 statuses take 5,000 id comparisons. It also
            // relies on the returned Iterable being iterable more than once.
            Iterable<MessageDeliveryStatusRecord> deliveryStatusRecords = this.getDeliveryStatusRecords(mapWrappedRecords.keySet());
            mapWrappedRecords.forEach((messageId, wrappedRecord) -> wrappedRecord.writeDeliveryStatuses(filterMessageDeliveryStatusRecord(deliveryStatusRecords, messageId)));
        }
        return mapWrappedRecords.values();
    }

    @Override
    public Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(String sessionId, boolean returnDisplayMessage) {

        // Goes through the unchecked single-argument lookup, so sessionId is not validated here.
        // The same List cast applies. Unlike the limit overload, which always passes false,
        // returnDisplayMessage is passed through to each wrapper.
        List<ChatHistoryRecord> records = (List<ChatHistoryRecord>) this.getChatHistoryRecords(sessionId);

        log.debug("Start retrieving chat history records with delivery statuses...");

        Map<String, ChatHistoryRecordWrapper> mapWrappedRecords = new LinkedHashMap<>();
        if (!records.isEmpty()) {
            records.forEach((ChatHistoryRecord record) -> {
                mapWrappedRecords.put(record.getMessageId(), new ChatHistoryRecordWrapper(record, returnDisplayMessage));
            });
            Iterable<MessageDeliveryStatusRecord> deliveryStatusRecords = this.getDeliveryStatusRecords(mapWrappedRecords.keySet());
            mapWrappedRecords.forEach((messageId, wrappedRecord) -> wrappedRecord.writeDeliveryStatuses(filterMessageDeliveryStatusRecord(deliveryStatusRecords, messageId)));
        }
        return mapWrappedRecords.values();
    }

    @Override
    public Collection<ChatHistoryRecordWrapper> getChatHistoryWithDeliveryStatuses(
        Iterable<ChatHistoryRecord> records, boolean returnDisplayMessage) {
        log.debug("Start retrieving chat history records with delivery statuses...");
        Map<String, ChatHistoryRecordWrapper> mapWrappedRecords = new LinkedHashMap<>();
        records.forEach(record -> {
            mapWrappedRecords.put(record.getMessageId(),
                new ChatHistoryRecordWrapper(record, returnDisplayMessage));
        });
        // The emptiness check is on the map, not the input. An empty Iterable therefore gives an
        // empty collection and skips the status query that would throw on an empty set.
        if (!mapWrappedRecords.isEmpty()) {
            Iterable<MessageDeliveryStatusRecord> deliveryStatusRecords = this.getDeliveryStatusRecords(mapWrappedRecords.keySet());
            mapWrappedRecords.forEach(
                (messageId, wrappedRecord) -> wrappedRecord.writeDeliveryStatuses(filterMessageDeliveryStatusRecord(deliveryStatusRecords, messageId)));
        }
        return mapWrappedRecords.values();
    }

    /**
     * Streams the full status list on every call and keeps only the entries whose message id
     * equals the given one. A status whose message id is null throws NullPointerException here.
     */
    private List<MessageDeliveryStatusRecord> filterMessageDeliveryStatusRecord(Iterable<MessageDeliveryStatusRecord> records, String messageId) {
        return StreamSupport.stream(records.spliterator(), false)
                .filter(record -> record.getMessageId().equals(messageId))
                .collect(Collectors.toList());
    }

    /**
     * Valid when the start is positive and the end is either unset (0 or less) or strictly later.
     * For example, (1000, 0) and (1000, 2000) pass. (1000, 1000), (1000, 500) and (0, 2000) fail.
     */
    private boolean checkTimeRange(long from, long to) {
        return (from > 0 && (to <= 0 || to > from));
    }
}
