/*
 * Stores five chat messages and one delivery status in Cassandra under a new session id. The test
 * polls until the asynchronous saves are visible, then asks for the latest three messages with
 * their statuses. The result must be the newest three in time order, with only the message that
 * got a status carrying one.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.model.ChatHistoryRecordWrapper;
import com.mimetro.touch.persistence.PersistenceContext;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat history against Cassandra: the latest messages of a session, oldest first, each with its
 * delivery statuses.
 */
public class ChatHistoryServiceTest {

    /**
     * Fetched from the shared context each time a test instance is created.
     */
    private final ChatHistoryService service = PersistenceContext.bean(ChatHistoryService.class);

    @Test
    public void historyGivesTheLatestMessagesInTimeOrderWithTheirDeliveryStatuses() throws Exception {
        // A new session id, so rows from earlier runs never count.
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // Timestamps are one second apart and ids are "m0-<session>" to "m4-<session>", so m4
            // is the latest.
            service.saveMessageInHistory(new ChatHistoryRecord(sessionId, start + i * 1000, "m" + i + "-" + sessionId,
                    "<message>" + i + "</message>", "text " + i, MessageType.CLIENT_MESSAGE, "tenant1", "client1",
                    "room@muc.chat.example"));
        }
        service.saveMessageDeliveryStatus(new MessageDeliveryStatusRecord("m4-" + sessionId, DeliveryStatus.READ, "tbot@chat.example"));
        // both saves are asynchronous
        for (int i = 0; i < 50 && count(service.getChatHistoryRecords(sessionId)) < 5; i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 50 && count(service.getDeliveryStatusRecords("m4-" + sessionId)) < 1; i++) {
            Thread.sleep(100);
        }

        // A limit of 3 keeps m2, m3 and m4, oldest first, so m2 is at index 0 and m4 at index 2.
        List<ChatHistoryRecordWrapper> history = new ArrayList<>(service.getChatHistoryWithDeliveryStatuses(sessionId, 3));

        List<String> ids = history.stream().map(ChatHistoryRecordWrapper::getMessageId).collect(Collectors.toList());
        assertEquals(3, ids.size());
        assertEquals("m2-" + sessionId, ids.get(0));
        assertEquals("m4-" + sessionId, ids.get(2));
        assertEquals("<message>4</message>", history.get(2).getMessage());
        assertEquals(DeliveryStatus.READ, history.get(2).getDeliveryStatuses().get(0).getDeliveryStatus());
        // Only m4 was given a status, so m2's list is empty.
        assertTrue(history.get(0).getDeliveryStatuses().isEmpty());
    }

    private static long count(Iterable<?> records) {
        return StreamSupport.stream(records.spliterator(), false).count();
    }
}
