/*
 * Saves and queries private chat messages between two agents in the Cassandra table
 * private_agent_chat_history. createInsertStatement writes one message row for the base class, and
 * findPrivateAgentChatHistoryRecords selects messages sent from one JID to another, optionally
 * bounded by time, converting each row with the shared converter. Message times are epoch
 * milliseconds on the Java side and a timestamp column in the table.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.PrivateAgentChatHistoryRecord;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PrivateAgentChatHistoryRepository
        extends AbstractCassandraRepository<PrivateAgentChatHistoryRecord> {

    private static Logger LOG = LoggerFactory.getLogger(PrivateAgentChatHistoryRepository.class);

    private static final PrivateAgentChatHistoryRecordConverter
            PRIVATE_AGENT_CHAT_HISTORY_RECORD_CONVERTER = new PrivateAgentChatHistoryRecordConverter();

    @Override
    protected Statement createInsertStatement(PrivateAgentChatHistoryRecord historyRecord) {
        // The record id goes to the uuid column and the text to the message column.
        return QueryBuilder
                .insertInto("private_agent_chat_history")
                .value("uuid", historyRecord.getId())
                .value("message_time", historyRecord.getMessageTime())
                .value("message", historyRecord.getMessageText())
                .value("jid_from", historyRecord.getFrom())
                .value("jid_to", historyRecord.getTo());
    }

    /**
     * Direction matters: only rows with jid_from equal to from and jid_to equal to to are
     * returned, so replies need a second call with the JIDs swapped. Each bound is added only when
     * positive, so 0 leaves that side open; with both set, fromTs=1000 and toTs=2000 match times
     * 1000 through 1999.
     */
    public Iterable<PrivateAgentChatHistoryRecord> findPrivateAgentChatHistoryRecords(String from, String to,
                                                                                      long fromTs, long toTs) {
        Select.Where selectWhereStatement = QueryBuilder.select()
                .all()
                .from("private_agent_chat_history")
                .where(QueryBuilder.eq("jid_from", from))
                .and(QueryBuilder.eq("jid_to", to));

        if (fromTs > 0) {
            selectWhereStatement.and(QueryBuilder.gte("message_time", fromTs));
        }
        if (toTs > 0) {
            selectWhereStatement.and(QueryBuilder.lt("message_time", toTs));
        }

        return findEntities(selectWhereStatement, PRIVATE_AGENT_CHAT_HISTORY_RECORD_CONVERTER);
    }

    /**
     * Maps columns onto a new record, turning the message_time timestamp into epoch milliseconds.
     */
    private static class PrivateAgentChatHistoryRecordConverter
            implements CassandraResultSetConverter<PrivateAgentChatHistoryRecord> {

        @Override
        public PrivateAgentChatHistoryRecord toEntity(Row row) {
            PrivateAgentChatHistoryRecord agentChatHistoryRecord = new PrivateAgentChatHistoryRecord();
            agentChatHistoryRecord.setId(row.getUUID("uuid"));
            agentChatHistoryRecord.setMessageTime(row.getTimestamp("message_time").getTime());
            agentChatHistoryRecord.setMessageText(row.getString("message"));
            agentChatHistoryRecord.setFrom(row.getString("jid_from"));
            agentChatHistoryRecord.setTo(row.getString("jid_to"));

            return agentChatHistoryRecord;
        }
    }

}
