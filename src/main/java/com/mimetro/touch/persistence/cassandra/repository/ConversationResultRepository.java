/*
 * Writes conversation outcomes to the conversation_results table, one insert per record, with no
 * read methods; the result and client type enums are stored as their toString() text.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ConversationResultRecord;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import org.springframework.stereotype.Component;

@Component
public class ConversationResultRepository extends AbstractCassandraRepository<ConversationResultRecord> {

    @Override
    protected Statement createInsertStatement(ConversationResultRecord entity) {
        // Every getter result is used unguarded, so a null conversation result or client type
        // throws NullPointerException before the statement is built.
        return QueryBuilder.insertInto("conversation_results")
                .value("tenant_id", entity.getTenantId())
                .value("conversation_id", entity.getConversationId())
                .value("conversation_time", entity.getConversationTime())
                .value("conversation_result", entity.getConversationResult().toString())
                .value("client_type", entity.getClientType().toString());
    }
}
