/*
 * Records named conversation events with their attributes, and looks them up by tenant, client
 * type, conversation and event name. findEvent builds a filtered query and converts each row.
 * findOne calls findEvent and reduces the result to at most one record. Enum values are stored as
 * toString() text and read back with valueOf.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationEventRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class ConversationEventRepository extends AbstractCassandraRepository<ConversationEventRecord> {

    private static final ConversationEventRecordConverter RECORD_CONVERTER = new ConversationEventRecordConverter();

    @Override
    protected Statement createInsertStatement(ConversationEventRecord entity) {
        return QueryBuilder.insertInto("conversation_events")
                .value("event_name", entity.getEventName())
                .value("event_time", entity.getEventTime())
                .value("attributes", entity.getAttributes())
                .value("tenant_id", entity.getTenantId())
                .value("conversation_id", entity.getConversationId())
                .value("client_type", entity.getClientType().toString())
                .value("event_id", entity.getEventId());
    }

    public List<ConversationEventRecord> findEvent(String tenantId, ClientType clientType, String conversationId, String eventName) {
        // A null or empty conversationId returns an empty list without querying, so findOne then
        // returns null.
        if (StringUtils.isEmpty(conversationId)) {
            return Collections.emptyList();
        }
        // ALLOW FILTERING lets Cassandra accept the four equality conditions without requiring
        // them to match a key or index.
        Select.Where query = QueryBuilder.select().all().from("conversation_events").allowFiltering()
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("client_type", clientType.toString()))
                .and(QueryBuilder.eq("conversation_id", conversationId))
                .and(QueryBuilder.eq("event_name", eventName));
        // The cast requires findEntities to return a List.
        return (List<ConversationEventRecord>) findEntities(query, RECORD_CONVERTER);
    }

    /**
     * Returns null when nothing matches and returns the single record when exactly one does.
     */
    public ConversationEventRecord findOne(String tenantId, ClientType clientType, String conversationId, String eventName) {
        List<ConversationEventRecord> records = findEvent(tenantId, clientType, conversationId, eventName);
        // Two or more matches throw IllegalStateException instead of picking one. An example is
        // the same event name stored twice for one conversation.
        if (records.size() > 1) {
            throw new IllegalStateException("Too many record were found");
        }

        return CollectionUtils.isEmpty(records) ? null : records.get(0);
    }

    private static class ConversationEventRecordConverter implements CassandraResultSetConverter<ConversationEventRecord> {
        @Override
        public ConversationEventRecord toEntity(Row row) {
            ConversationEventRecord conversationEventRecord = new ConversationEventRecord();
            conversationEventRecord.setEventId(row.getUUID("event_id"));
            conversationEventRecord.setTenantId(row.getString("tenant_id"));
            // attributes must be a map column with text keys and text values.
            conversationEventRecord.setAttributes(row.getMap("attributes", String.class, String.class));
            conversationEventRecord.setConversationId(row.getString("conversation_id"));
            conversationEventRecord.setEventName(row.getString("event_name"));
            conversationEventRecord.setEventTime(row.getTimestamp("event_time").getTime());
            // client_type is written with toString() and read with valueOf, so both must produce
            // the same constant name.
            conversationEventRecord.setClientType(ClientType.valueOf(row.getString("client_type")));

            return conversationEventRecord;
        }
    }
}
