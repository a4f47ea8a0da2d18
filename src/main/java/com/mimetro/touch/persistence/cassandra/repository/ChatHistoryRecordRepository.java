/*
 * Stores chat messages in three tables, keyed by session, by tenant and client, and by room, and
 * reads them back through one shared row converter. Each insert writes the same row to all three
 * tables in one batch, so each table can answer its own kind of query. A delivery-status change
 * first looks up the message's time in the session table. It then updates the matching row in each
 * of the three tables in one batch. Session and tenant-client reads sort by message_time
 * ascending, and time-range reads treat a non-positive upper bound as open-ended.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import static com.datastax.driver.core.querybuilder.QueryBuilder.eq;
import static com.datastax.driver.core.querybuilder.QueryBuilder.gte;
import static com.datastax.driver.core.querybuilder.QueryBuilder.lte;

import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Batch;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChatHistoryRecordRepository extends AbstractCassandraRepository<ChatHistoryRecord> {
    private static Logger log = LoggerFactory.getLogger(ChatHistoryRecordRepository.class);

    /**
     * Every read shares this instance, and the converter class has no fields, so one object serves
     * all calls.
     */
    private static final ChatHistoryRecordsConverter CHAT_HISTORY_RECORDS_CONVERTER = new ChatHistoryRecordsConverter();
    @Override
    protected Statement createInsertStatement(ChatHistoryRecord chatHistoryRecord) {
        // All three copies carry the same column values, including message_time and message_id.
        // That is what lets updateDeliveryStatus address each copy with one timestamp read from
        // the session table.
        RegularStatement insertBySession = createInsertIntoStatement(chatHistoryRecord, "chat_history_by_session");
        RegularStatement insertByClientAndTenant = createInsertIntoStatement(chatHistoryRecord, "chat_history_by_client_tenant");
        RegularStatement insertByRoomJid = createInsertIntoStatement(chatHistoryRecord, "chat_history_by_room");

        // The three inserts go out as one batch statement, so the caller issues a single write
        // that covers all three tables.
        return QueryBuilder.batch(insertBySession, insertByClientAndTenant, insertByRoomJid);
    }

    private RegularStatement createInsertIntoStatement(ChatHistoryRecord chatHistoryRecord, String cassandraTable) {
        // message_type is written as the enum's name(), which the converter turns back with
        // MessageType.valueOf; renaming a constant would make rows already stored unreadable by
        // the converter.
        return QueryBuilder.insertInto(cassandraTable)
                .value("session_id", chatHistoryRecord.getSessionId())
                .value("message_time", chatHistoryRecord.getMessageTime())
                .value("message_id", chatHistoryRecord.getMessageId())
                .value("message", chatHistoryRecord.getMessageText())
                .value("display_message", chatHistoryRecord.getDisplayMessage())
                .value("message_type", chatHistoryRecord.getMessageType().name())
                .value("tenant_id", chatHistoryRecord.getTenantId())
                .value("client_id", chatHistoryRecord.getClientId())
                .value("room_jid", chatHistoryRecord.getRoomJid());
    }


    /**
     * The caller does not know message_time, so updateDeliveryStatus reads it from the session
     * table first. Tenant comes before client, as in the read by tenant and client.
     */
    private Update.Where createUpdateStatementDS4HistoryByClientAndTenant(String messageId, long messageTime, DeliveryStatus deliveryStatus, String clientId, String tenantId) {
        // Only delivery_status is set, and the four eq clauses match the single row that the
        // insert wrote with those same values.
        return QueryBuilder.update("chat_history_by_client_tenant")
                .with(QueryBuilder.set("delivery_status", deliveryStatus.name()))
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("client_id", clientId))
                .and(QueryBuilder.eq("message_time", messageTime))
                .and(QueryBuilder.eq("message_id", messageId));
    }

    private Update.Where createUpdateStatementDS4HistoryBySession(String messageId, long messageTime, DeliveryStatus deliveryStatus, String sessionId) {
        return QueryBuilder.update("chat_history_by_session")
                .with(QueryBuilder.set("delivery_status", deliveryStatus.name()))
                .where(QueryBuilder.eq("session_id", sessionId))
                .and(QueryBuilder.eq("message_time", messageTime))
                .and(QueryBuilder.eq("message_id", messageId));
    }

    private Update.Where createUpdateStatementDS4HistoryByRoom(String messageId, long messageTime, DeliveryStatus deliveryStatus, String roomJid) {
        return QueryBuilder.update("chat_history_by_room")
                .with(QueryBuilder.set("delivery_status", deliveryStatus.name()))
                .where(QueryBuilder.eq("room_jid", roomJid))
                .and(QueryBuilder.eq("message_time", messageTime))
                .and(QueryBuilder.eq("message_id", messageId));
    }

    /**
     * Every key of every table is needed, because each copy is addressed by its own key. The three
     * updates go in one batch through updateSync. delivery_status is never set on insert and is
     * not read by the converter. A message that is not in the session's history is left alone.
     */
    public void updateDeliveryStatus(String messageId, DeliveryStatus deliveryStatus, String sessionId, String roomJid, String clientId, String tenantId) {
        // The caller gives no message_time, so this filters the session table on session_id and
        // message_id with ALLOW FILTERING; the stored time comes back inside the converted record.
        Optional<ChatHistoryRecord> record = findOne(QueryBuilder.select().all().from("chat_history_by_session")
                .where(eq("session_id", sessionId)).and(eq("message_id", messageId)).allowFiltering(), CHAT_HISTORY_RECORDS_CONVERTER);
        if (!record.isPresent()) {
            return;
        }
        // This one timestamp is reused for all three updates. It matches the other copies because
        // createInsertStatement wrote the same getMessageTime() value to each table.
        long messageTime = record.get().getMessageTime();
        Update.Where updateStatementDS4HistoryByRoom = createUpdateStatementDS4HistoryByRoom(messageId, messageTime, deliveryStatus, roomJid);
        Update.Where updateStatementDS4HistoryBySession = createUpdateStatementDS4HistoryBySession(messageId, messageTime, deliveryStatus, sessionId);
        Update.Where updateStatementDS4HistoryByClientAndTenant = createUpdateStatementDS4HistoryByClientAndTenant(messageId, messageTime, deliveryStatus, clientId, tenantId);
        // Order inside the batch does not matter, since each update names its own table and key.
        Batch batch = QueryBuilder.batch(updateStatementDS4HistoryByRoom, updateStatementDS4HistoryBySession, updateStatementDS4HistoryByClientAndTenant);

        updateSync(batch);
    }

    public Iterable<ChatHistoryRecord> findBySessionId(String sessionId){
        // The builder places WHERE before ORDER BY whatever the call order, so this returns all of
        // the session's messages oldest first.
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_session")
                    .orderBy(QueryBuilder.asc("message_time"))
                    .where(eq("session_id", sessionId));

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    /**
     * Returns the latest `limit` messages of the session, oldest first: they are read newest first
     * and then put back in time order.
     */
    public Iterable<ChatHistoryRecord> findBySessionId(String sessionId,int limit){
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_session")
                .orderBy(QueryBuilder.desc("message_time")).limit(limit)
                .where(eq("session_id", sessionId));

        // The cast and the in-place reverse both require findEntities to hand back a modifiable
        // List.
        List<ChatHistoryRecord> records = (List<ChatHistoryRecord>) findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
        // Example: with messages at times 10, 20, 30 and 40 and a limit of 3, the query reads 40,
        // 30, 20 and the reverse gives 20, 30, 40.
        Collections.reverse(records);
        return records;
    }

    public Iterable<ChatHistoryRecord> findBySessionIdAndTimeRange(String sessionId, long fromTimestamp , long toTimestamp){
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_session")
                .orderBy(QueryBuilder.asc("message_time"))
                .where(eq("session_id", sessionId))
                .and(gte("message_time", fromTimestamp));
        // A toTimestamp of zero or less leaves the range open above. From 1000 and to 0 returns
        // every message at or after 1000, while from 1000 and to 2000 keeps 1000 through 2000,
        // with both ends included.
        if (toTimestamp > 0) {
            selectWhereStatement.and(lte("message_time", toTimestamp));
        }

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    public Iterable<ChatHistoryRecord> findByRoomJid(String roomJid){
        // No ORDER BY is added here, so rows come back in the table's own clustering order.
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_room")
                .where(eq("room_jid", roomJid));

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    public Iterable<ChatHistoryRecord> findByRoomJidAndTimeRange(String roomJid, long fromTimestamp , long toTimestamp){
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_room")
                .where(eq("room_jid", roomJid))
                .and(gte("message_time", fromTimestamp));
        // This uses the same open upper bound as the session range read. fromTimestamp is always
        // applied, so a value of 0 starts at epoch millisecond 0.
        if (toTimestamp > 0) {
            selectWhereStatement.and(lte("message_time", toTimestamp));
        }

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    public Iterable<ChatHistoryRecord> findByClientAndTenantIdAndTimeRange(String clientId, String tenantId, long fromTimestamp , long toTimestamp){
        // Tenant and client both bind with eq before the range on message_time, and the results
        // are sorted oldest first.
        Select.Where selectWhereStatement = QueryBuilder.select().all().from("chat_history_by_client_tenant")
                .orderBy(QueryBuilder.asc("message_time"))
                .where(eq("tenant_id", tenantId))
                .and(eq("client_id", clientId))
                .and(gte("message_time", fromTimestamp));
        if (toTimestamp > 0) {
            selectWhereStatement.and(lte("message_time", toTimestamp));
        }

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }


    private static class ChatHistoryRecordsConverter implements CassandraResultSetConverter<ChatHistoryRecord> {
        @Override
        public ChatHistoryRecord toEntity(Row row) {
            String sessionId = row.getString("session_id");
            // getTimestamp returns a Date, which is turned into epoch milliseconds here; a null
            // message_time would throw NullPointerException at this point.
            long messageTime = row.getTimestamp("message_time").getTime();
            String messageId = row.getString("message_id");
            String messageText = row.getString("message");
            String displayMessage = row.getString("display_message");
            // valueOf throws IllegalArgumentException for text that is not a constant name and
            // NullPointerException for a null column.
            MessageType messageType = MessageType.valueOf(row.getString("message_type"));
            String tenantId = row.getString("tenant_id");
            String clientId = row.getString("client_id");
            String roomJid = row.getString("room_jid");

            return new ChatHistoryRecord(sessionId, messageTime, messageId, messageText, displayMessage, messageType, tenantId, clientId, roomJid);
        }
    }

}
