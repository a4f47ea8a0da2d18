/*
 * Reads and increments hourly conversation counters in the Cassandra table
 * conversation_statistic_per_hour, keyed by tenant, time, client type and result type. Writes go
 * only through updateStatistics, which adds a record's count and total duration to the counter
 * columns, since createInsertStatement throws for this counter table. Reads build filtered select
 * queries and pass them, with the shared row converter, to the inherited findEntities, which turns
 * each row back into a record. The range lookups reject the All enum values and non-positive
 * bounds first, and findOne narrows a range lookup to at most one record.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationStatisticPerHourRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.ClientType;
import com.mimetro.touch.persistence.cassandra.model.enums.ConversationResultType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ConversationStatisticPerHourRepository extends AbstractCassandraRepository<ConversationStatisticPerHourRecord> {
    /**
     * One stateless converter instance is shared by every query in this repository.
     */
    private static final ConversationStatisticPerHourRecordConverter
            RECORD_CONVERTER = new ConversationStatisticPerHourRecordConverter();

    @Override
    protected Statement createInsertStatement(ConversationStatisticPerHourRecord entity) {
        // Cassandra counter columns can only change through UPDATE with incr, so callers must use
        // updateStatistics instead of inserting.
        throw new IllegalStateException("INSERT statement is not allowed for tables with COUNTER column");
    }

    /**
     * Adds the entity's count and total duration to the counters of the row matched by all four
     * key values; Cassandra starts a missing row's counters at zero, so two calls with count 1
     * leave count 2.
     */
    public void updateStatistics(ConversationStatisticPerHourRecord entity) {
        // Enum keys are written as their toString text and the converter parses them back with
        // valueOf, so for these enums toString must return the constant name.
        final RegularStatement updateStatement = QueryBuilder.update("conversation_statistic_per_hour")
                .with(QueryBuilder.incr("count", entity.getCount()))
                .and(QueryBuilder.incr("total_duration", entity.getTotalDuration()))
                .where(QueryBuilder.eq("tenant_id", entity.getTenantId()))
                .and(QueryBuilder.eq("time", entity.getTime()))
                .and(QueryBuilder.eq("client_type", entity.getClientType().toString()))
                .and(QueryBuilder.eq("result_type", entity.getResultType().toString()));

        getSession().execute(updateStatement);
    }

    /**
     * Returns Resolved rows first, then Abandoned rows, for the same tenant, client type and range
     * [start, end); it runs two queries, each validated, so ClientType.All or a non-positive bound
     * fails on the first.
     */
    public List<ConversationStatisticPerHourRecord> findStatistics(String tenantId, ClientType clientType,
                                                                   final long start, final long end) {
        List<ConversationStatisticPerHourRecord> result = new ArrayList<>();
        result.addAll(findStatistics(tenantId, clientType, ConversationResultType.Resolved, start, end));
        result.addAll(findStatistics(tenantId, clientType, ConversationResultType.Abandoned, start, end));

        return result;
    }

    /**
     * Returns every stored hour for one tenant, client type and result type, with no time bound
     * and no validation. allowFiltering lets Cassandra accept filters that key order alone cannot
     * serve.
     */
    public List<ConversationStatisticPerHourRecord> findStatistics(String tenantId, ClientType clientType,
                                                                   ConversationResultType resultType) {
        final Select.Where query = QueryBuilder.select().all()
                .from("conversation_statistic_per_hour")
                .allowFiltering()
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.eq("client_type", clientType.toString()))
                .and(QueryBuilder.eq("result_type", resultType.toString()));

        return (List<ConversationStatisticPerHourRecord>) findEntities(query, RECORD_CONVERTER);
    }

    /**
     * The range is half-open: start=3600000, end=7200000 returns the row stamped 3600000 but not
     * the one stamped 7200000. Validation runs before the query is built.
     */
    public List<ConversationStatisticPerHourRecord> findStatistics(String tenantId, ClientType clientType,
                                                                   ConversationResultType resultType,
                                                                   final long start, final long end) {
        validateParams(clientType, resultType, start, end);

        final Select.Where query = QueryBuilder.select().all()
                .from("conversation_statistic_per_hour")
                .allowFiltering()
                .where(QueryBuilder.eq("tenant_id", tenantId))
                .and(QueryBuilder.gte("time", start))
                .and(QueryBuilder.lt("time", end))
                .and(QueryBuilder.eq("client_type", clientType.toString()))
                .and(QueryBuilder.eq("result_type", resultType.toString()));

        return (List<ConversationStatisticPerHourRecord>) findEntities(query, RECORD_CONVERTER);
    }

    /**
     * Throws IllegalArgumentException for either All value and for zero or negative bounds; start
     * is not compared with end, and when start >= end the range matches nothing.
     */
    private void validateParams(ClientType clientType, ConversationResultType resultType, long start, long end) {
        if (ClientType.All.equals(clientType)) {
            throw new IllegalArgumentException("Using ClientType.All is not supported inside statistic repository");
        }

        if (ConversationResultType.All.equals(resultType)) {
            throw new IllegalArgumentException("Using ConversationResultType.All is not supported inside statistic repository");
        }

        if (start <= 0) {
            throw new IllegalArgumentException("start date must be positive inside statistic repository");
        }

        if (end <= 0) {
            throw new IllegalArgumentException("end date must be positive inside statistic repository");
        }
    }

    /**
     * Returns null when nothing matches and throws IllegalStateException when two or more rows do,
     * so the range should cover a single stored time value.
     */
    public ConversationStatisticPerHourRecord findOne(String tenantId, ClientType clientType,
                                                      ConversationResultType resultType,
                                                      final long start, final long end) {
        final List<ConversationStatisticPerHourRecord> records =
                findStatistics(tenantId, clientType, resultType, start, end);

        if (records.size() > 1) {
            throw new IllegalStateException("Too many record were found during aggregation");
        }

        return CollectionUtils.isEmpty(records) ? null : records.get(0);
    }


    /**
     * Maps a row to a record: the time timestamp becomes epoch milliseconds, and both enum columns
     * go through valueOf, so unknown text throws IllegalArgumentException.
     */
    private static class ConversationStatisticPerHourRecordConverter
            implements CassandraResultSetConverter<ConversationStatisticPerHourRecord> {
        @Override
        public ConversationStatisticPerHourRecord toEntity(Row row) {
            ConversationStatisticPerHourRecord conversationStatisticPerHourRecord =
                    new ConversationStatisticPerHourRecord();

            conversationStatisticPerHourRecord.setCount(row.getLong("count"));
            conversationStatisticPerHourRecord.setTenantId(row.getString("tenant_id"));
            conversationStatisticPerHourRecord.setTime(row.getTimestamp("time").getTime());
            conversationStatisticPerHourRecord.setTotalDuration(row.getLong("total_duration"));
            conversationStatisticPerHourRecord
                    .setResultType(ConversationResultType.valueOf(row.getString("result_type")));
            conversationStatisticPerHourRecord.setClientType(ClientType.valueOf(row.getString("client_type")));

            return conversationStatisticPerHourRecord;
        }
    }
}
