/*
 * Keeps per-tenant daily conversation counts, split by conversation holder, in the
 * conversation_count table. An insert writes one row for a tenant, a day start and a holder. One
 * finder reads all holders for a day and the other reads the one row for a given holder; both map
 * rows back through a shared converter.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationCountRecord;
import com.mimetro.touch.persistence.cassandra.model.ConversationHolder;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ConversationCountRepository extends AbstractCassandraRepository<ConversationCountRecord> {

    private static final ConversationCountRecordConverter RECORD_CONVERTER = new ConversationCountRecordConverter();

    @Override
    protected Statement createInsertStatement(ConversationCountRecord entity) {
        // The holder is stored as its toString() text but read back with
        // ConversationHolder.valueOf, so values only round-trip while toString returns the
        // constant name.
        return QueryBuilder.insertInto("conversation_count")
                .value("tenant_id", entity.getTenantId())
                .value("daystart_utc", entity.getDaystartUtc())
                .value("conversations_count", entity.getCount())
                .value("conversation_holder", entity.getConversationHolder().toString());
    }

    /**
     * dayStartUtc is compared for equality, so it must be the exact day-start value stored at
     * insert, not any time within that day.
     */
    public Iterable<ConversationCountRecord> findByTenantIdAndDay(String tenantId, long dayStartUtc) {
        Select.Where selectQuery = QueryBuilder.select().all().from("conversation_count")
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("daystart_utc", dayStartUtc));
        return findEntities(selectQuery, RECORD_CONVERTER);
    }

    public Optional<ConversationCountRecord> findByTenantIdAndDayAndConversationHolder(String tenantId, long dayStartUtc, ConversationHolder conversationHolder) {
        Select.Where selectQuery = QueryBuilder.select().all().from("conversation_count")
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("daystart_utc", dayStartUtc))
                .and(QueryBuilder.eq("conversation_holder", conversationHolder.toString()));
        return findOne(selectQuery, RECORD_CONVERTER);
    }

    private static class ConversationCountRecordConverter implements CassandraResultSetConverter<ConversationCountRecord> {
        @Override
        public ConversationCountRecord toEntity(Row row) {
            ConversationCountRecord conversationCountRecord = new ConversationCountRecord();
            conversationCountRecord.setTenantId(row.getString("tenant_id"));
            // daystart_utc comes back as a Date and is kept on the record as epoch milliseconds,
            // matching the long the finders take.
            conversationCountRecord.setDaystartUtc(row.getTimestamp("daystart_utc").getTime());
            // getLong expects conversations_count to be a 64-bit integer column.
            conversationCountRecord.setCount(row.getLong("conversations_count"));
            conversationCountRecord.setConversationHolder(ConversationHolder.valueOf(row.getString("conversation_holder")));

            return conversationCountRecord;
        }
    }
}
