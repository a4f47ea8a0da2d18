package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ChatHistoryRecordRepository extends AbstractCassandraRepository<ChatHistoryRecord> {
    private static Logger log = LoggerFactory.getLogger(ChatHistoryRecordRepository.class);

    /**
     * The converter holds no state, so one shared instance serves every query.
     */
    private static final ChatHistoryRecordsConverter CHAT_HISTORY_RECORDS_CONVERTER = new ChatHistoryRecordsConverter();

    /**
     * Each record is written to two tables, one looked up by session and one by tenant and client,
     * so both finders see it. QueryBuilder.batch builds a logged batch, so once applied, both
     * copies are written.
     */
    @Override
    protected Statement createInsertStatement(ChatHistoryRecord chatHistoryRecord) {
        RegularStatement insertBySession = createInsertIntoStatement(chatHistoryRecord, "chat_history_by_session");

        RegularStatement insertByClientAndTenant = createInsertIntoStatement(chatHistoryRecord, "chat_history_by_client_tenant");

        return QueryBuilder.batch(insertBySession, insertByClientAndTenant);
    }

    private RegularStatement createInsertIntoStatement(ChatHistoryRecord chatHistoryRecord, String cassandraTable) {
        return QueryBuilder.insertInto(cassandraTable)
                        .value("session_id", chatHistoryRecord.getSessionId())
                        .value("message_time", chatHistoryRecord.getMessageTime())
                        .value("message", chatHistoryRecord.getMessageText())
                        .value("message_type", chatHistoryRecord.getMessageType().name())
                        .value("tenant_id", chatHistoryRecord.getTenantId())
                        .value("client_id", chatHistoryRecord.getClientId());
    }

    /**
     * Find chat history entity in record between given time range
     *
     * @param sessionId     unique session ID associated with chat history
     * @param fromTimestamp lower time bound of chat history search
     * @param toTimestamp   upper time bound of chat history search
     * @return list of consecutive chat history records
     */
    public Iterable<ChatHistoryRecord> findBySessionIdAndTimeRange(String sessionId, long fromTimestamp, long toTimestamp) {
        Select.Where selectWhereStatement = QueryBuilder.select().all()
                .from("chat_history_by_session")
                .where(QueryBuilder.eq("session_id", sessionId))
                .and(QueryBuilder.gte("message_time", fromTimestamp));

        // A toTimestamp of zero or less means no upper bound, while the lower bound always applies
        // and is inclusive. Example: from 1000 and to 0 returns every message at or after 1000,
        // and from 1000 and to 2000 returns those from 1000 through 2000.
        if (toTimestamp > 0) {
            selectWhereStatement.and(QueryBuilder.lte("message_time", toTimestamp));
        }

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    /**
     * @param clientId      unique client ID associated with chat history
     * @param tenantId      unique tenant ID associated with chat history
     * @param fromTimestamp lower time bound of chat history search
     * @param toTimestamp   upper time bound of chat history search
     * @return list of consecutive chat history records
     */
    public Iterable<ChatHistoryRecord> findByClientAndTenantIdAndTimeRange(String clientId, String tenantId, long fromTimestamp, long toTimestamp) {
        Select.Where selectWhereStatement = QueryBuilder.select().all()
                .from("chat_history_by_client_tenant")
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("client_id", clientId))
                .and(QueryBuilder.gte("message_time", fromTimestamp));

        // Same rule as the session query: zero or a negative value leaves the range open at the
        // top.
        if (toTimestamp > 0) {
            selectWhereStatement.and(QueryBuilder.lte("message_time", toTimestamp));
        }

        return findEntities(selectWhereStatement, CHAT_HISTORY_RECORDS_CONVERTER);
    }

    /**
     * Result set converter for chat history records
     */
    private static class ChatHistoryRecordsConverter implements CassandraResultSetConverter<ChatHistoryRecord> {

        @Override
        public ChatHistoryRecord toEntity(Row row) {
            String sessionId = row.getString("session_id");
            // getTimestamp gives null for a missing value, so a row without message_time throws
            // here.
            long messageTime = row.getTimestamp("message_time").getTime();
            String messageText = row.getString("message");
            // valueOf throws IllegalArgumentException when a stored name matches no MessageType
            // constant.
            MessageType messageType = MessageType.valueOf(row.getString("message_type"));
            String tenantId = row.getString("tenant_id");
            String clientId = row.getString("client_id");

            return new ChatHistoryRecord(sessionId, messageTime, messageText, messageType, tenantId, clientId);
        }
    }
}
