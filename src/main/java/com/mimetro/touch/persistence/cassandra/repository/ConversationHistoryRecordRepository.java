/*
 * Moves conversation history between entities and the conversation_history table.
 * createInsertStatement turns one entity into a six-column insert. findByTenantIdAndDayStartUtc
 * builds an equality select and hands it, with the shared converter, to the inherited
 * findEntities, which yields the records as an Iterable. The day start goes in as a long and comes
 * back from a timestamp column as epoch milliseconds, so the write and read values agree.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.ConversationHolder;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import org.springframework.stereotype.Component;

/**
 * Holds one row per conversation per day, with its duration and holder.
 */
@Component
public class ConversationHistoryRecordRepository extends AbstractCassandraRepository<ConversationHistoryRecord> {
    /**
     * The converter keeps no fields, so one static instance can serve every read without carrying
     * anything from one row to the next.
     */
    private static final ConversationHistoryRecordConverter RECORD_CONVERTER = new ConversationHistoryRecordConverter();

    @Override
    protected Statement createInsertStatement(ConversationHistoryRecord entity) {
        // getConversationHolder must be non-null, because toString is called on it before the
        // statement exists; a null holder throws NullPointerException here.
        return QueryBuilder.insertInto("conversation_history")
                .value("tenant_id", entity.getTenantId())
                .value("client_id", entity.getClientId())
                .value("conversation_id", entity.getConversationId())
                .value("daystart_utc", entity.getDaystartUtc())
                .value("duration", entity.getDuration())
                .value("conversation_holder", entity.getConversationHolder().toString());
    }

    /**
     * dayStartUtc must equal the stored day start exactly, in epoch milliseconds.
     */
    public Iterable<ConversationHistoryRecord> findByTenantIdAndDayStartUtc(String tenantId, long dayStartUtc) {
        // Both conditions are equality matches, so the result holds every conversation row of that
        // tenant on that exact day, not a range of days.
        Select.Where query = QueryBuilder.select().all().from("conversation_history")
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("daystart_utc", dayStartUtc));

        return findEntities(query, RECORD_CONVERTER);
    }

    private static final class ConversationHistoryRecordConverter implements CassandraResultSetConverter<ConversationHistoryRecord> {
        @Override
        public ConversationHistoryRecord toEntity(Row row) {
            ConversationHistoryRecord conversationHistoryRecord = new ConversationHistoryRecord();
            conversationHistoryRecord.setTenantId(row.getString("tenant_id"));
            conversationHistoryRecord.setClientId(row.getString("client_id"));
            conversationHistoryRecord.setConversationId(row.getString("conversation_id"));
            // getTimestamp gives a Date, and getTime turns it into epoch milliseconds, the same
            // unit the insert wrote and the lookup compares against.
            conversationHistoryRecord.setDaystartUtc(row.getTimestamp("daystart_utc").getTime());
            conversationHistoryRecord.setDuration(row.getLong("duration"));
            // The holder round-trips through toString and valueOf, so toString must return the
            // constant name.
            conversationHistoryRecord.setConversationHolder(ConversationHolder.valueOf(row.getString("conversation_holder")));

            return conversationHistoryRecord;
        }
    }
}
