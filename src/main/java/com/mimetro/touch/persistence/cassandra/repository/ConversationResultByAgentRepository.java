/*
 * Writes one conversation result per agent, with its time, result and client type, to
 * conversation_results_by_agent, and reads a tenant's results back over a time window. The insert
 * stores both enums by their names. findAllBy passes a range select and the shared converter to
 * findEntities, which turns the rows into records. conversation_time is written as a long and read
 * back as epoch milliseconds, so the findAllBy bounds use that unit.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationResultByAgentRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;
import com.mimetro.touch.persistence.cassandra.model.enums.ConversationResultType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Records one conversation result per agent, timed by conversation_time.
 */
@Component
public class ConversationResultByAgentRepository extends AbstractCassandraRepository<ConversationResultByAgentRecord> {

    /**
     * A single stateless converter is shared by all reads, since it keeps nothing between rows.
     */
    private static final ConversationResultByAgentRecordRecordConverter RECORD_CONVERTER = new ConversationResultByAgentRecordRecordConverter();

    /**
     * The insert and the select both take the table name from this constant, so they always
     * address the same table.
     */
    private static final String TABLE = "conversation_results_by_agent";
    @Override
    protected Statement createInsertStatement(ConversationResultByAgentRecord entity) {
        // Both enum getters must be non-null, because toString is called on each; a null result or
        // client type throws NullPointerException before the statement is built.
        return QueryBuilder.insertInto(TABLE)
                .value("tenant_id", entity.getTenantId())
                .value("agent_jid", entity.getAgentJid())
                .value("conversation_id", entity.getConversationId())
                .value("conversation_time", entity.getConversationTime())
                .value("conversation_result", entity.getConversationResult().toString())
                .value("client_type", entity.getClientType().toString());
    }

    /**
     * The range is half-open: start is inclusive and end is exclusive. For example, [0, 86400000)
     * and [86400000, 172800000) are adjacent and never count a row twice.
     */
    public List<ConversationResultByAgentRecord> findAllBy(String tenantId, long start, long end) {
        // If end is less than or equal to start, no row can meet both bounds. For example, start
        // 1000 and end 1000 ask for at least 1000 and below 1000, so the list comes back empty.
        Select.Where query = QueryBuilder.select().all().from(TABLE)
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.gte("conversation_time", start))
                .and(QueryBuilder.lt("conversation_time", end));
        // This cast relies on findEntities returning a List.
        return (List<ConversationResultByAgentRecord>) findEntities(query, RECORD_CONVERTER);
    }

    /**
     * Each row becomes a new record, so the records in a result list never share state.
     */
    private static class ConversationResultByAgentRecordRecordConverter implements CassandraResultSetConverter<ConversationResultByAgentRecord> {
        @Override
        public ConversationResultByAgentRecord toEntity(Row row) {
            ConversationResultByAgentRecord record = new ConversationResultByAgentRecord();
            record.setTenantId(row.getString("tenant_id"));
            record.setAgentJid(row.getString("agent_jid"));
            record.setConversationId(row.getString("conversation_id"));
            // The timestamp is turned into epoch milliseconds, the same unit as the start and end
            // bounds in findAllBy.
            record.setConversationTime(row.getTimestamp("conversation_time").getTime());
            // Result and client type are written with toString and read with valueOf. An unknown
            // name throws IllegalArgumentException.
            record.setConversationResult(ConversationResultType.valueOf(row.getString("conversation_result")));
            record.setClientType(ClientType.valueOf(row.getString("client_type")));

            return record;
        }
    }
}
