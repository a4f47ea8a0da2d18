/*
 * Stores chat events in two Cassandra tables, one laid out for lookup by session and one for
 * lookup by client and tenant, and reads them back from either. A save goes through
 * createInsertStatement, which batches one insert per table for the base class to execute. Each
 * read builds a select with optional time bounds and maps the rows back with a single shared
 * converter.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class ChatEventRepository extends AbstractCassandraRepository<ChatEvent> {

	private static final ChatEventConverter CHAT_EVENT_CONVERTER = new ChatEventConverter();

	@Override
	protected Statement createInsertStatement(ChatEvent chatEvent) {
		// Both tables get the same event fields in one batch, so either lookup path finds the
		// event. The uuid column is generated inside each insert, though, so the two copies carry
		// different uuid values.
		RegularStatement insertBySession = createInsertIntoStatement(chatEvent, "chat_events_by_session");
		RegularStatement insertByClientAndTenant = createInsertIntoStatement(chatEvent, "chat_events_by_client_tenant");
		return QueryBuilder.batch(insertBySession, insertByClientAndTenant);
	}

	private RegularStatement createInsertIntoStatement(ChatEvent chatEvent, String cassandraTable){
		return QueryBuilder.insertInto(cassandraTable)
				.value("event_name", chatEvent.getName())
				.value("event_source", chatEvent.getSource())
				.value("event_tag", chatEvent.getTag())
				.value("event_description", chatEvent.getDescrption())
				.value("event_time", chatEvent.getTimestamp())
				.value("event_fields", chatEvent.getFields())
				.value("tenant_id", chatEvent.getTenantId())
				.value("client_id", chatEvent.getClientId())
				.value("session_id", chatEvent.getSessionId())
				.value("uuid", UUID.randomUUID());
	}
	
	/**
	 * A bound of zero or less leaves that side open. For example, from=0 and to=1000 adds only
	 * event_time <= 1000, while both zero returns every event of the session.
	 */
	public Iterable<ChatEvent> findBySessionIdAndTimeRange(String sessionId, long fromTimestamp, long toTimestamp){
		Select.Where selectWhereStatement = QueryBuilder.select().all()
				.from("chat_events_by_session").where(QueryBuilder.eq("session_id", sessionId));
		if(fromTimestamp > 0){
			selectWhereStatement.and(QueryBuilder.gte("event_time",fromTimestamp));
		}
		if(toTimestamp > 0){
			selectWhereStatement.and(QueryBuilder.lte("event_time", toTimestamp));
		}
		return findEntities(selectWhereStatement,CHAT_EVENT_CONVERTER);
	}
	
	public Iterable<ChatEvent> findByClientAndTenantIdAndTimeRange(String clientId, String tenantId ,long fromTimestamp, long toTimestamp){
		// The client_id and tenant_id equality conditions come first, then the optional bounds
		// follow the same rule as the session lookup: a value above zero adds its condition.
		Select.Where selectWhereStatement = QueryBuilder.select().all()
				.from("chat_events_by_client_tenant")
				.where(QueryBuilder.eq("client_id", clientId))
				.and(QueryBuilder.eq("tenant_id", tenantId));
		if(fromTimestamp > 0){
	        selectWhereStatement.and(QueryBuilder.gte("event_time",fromTimestamp));
	    }
	    if(toTimestamp > 0){
	        selectWhereStatement.and(QueryBuilder.lte("event_time", toTimestamp));
	    }
		return findEntities(selectWhereStatement, CHAT_EVENT_CONVERTER);
	}
	
	private static class ChatEventConverter implements CassandraResultSetConverter<ChatEvent>{

		@Override
		public ChatEvent toEntity(Row row) {
			ChatEvent chatEvent = new ChatEvent();
			chatEvent.setName(row.getString("event_name"));
			chatEvent.setSource(row.getString("event_source"));
			chatEvent.setTag(row.getString("event_tag"));
			chatEvent.setDescrption(row.getString("event_description"));
			// getTimestamp yields a Date, whose milliseconds are stored. A row with a null
			// event_time would make getTime throw, so every stored event needs a time.
			chatEvent.setTimestamp(row.getTimestamp("event_time").getTime());
			chatEvent.setTenantId(row.getString("tenant_id"));
			chatEvent.setClientId(row.getString("client_id"));
			chatEvent.setSessionId(row.getString("session_id"));
			chatEvent.setUuid(row.getUUID("uuid"));
			// Map entries come back typed as String to String.
			chatEvent.setFields(row.getMap("event_fields", String.class, String.class));
			return chatEvent;
		}
		
	}

}
