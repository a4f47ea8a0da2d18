/*
 * Stores and reads per-message delivery status rows in the Cassandra table
 * message_delivery_status. createInsertStatement builds the insert the base class runs, and the
 * two finders build select queries that the inherited findEntities turns into records with the
 * shared converter. The delivery status enum is written with name() and read back with valueOf, so
 * the two stay symmetric.
 */
package com.mimetro.touch.persistence.cassandra.repository;

import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;

import java.util.ArrayList;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Allows you to persist and work with the entity which stores the delivery status of a message.
 * <p>
 * Provides methods to find message delivery status records by one or several message ids.
 */
@Component
public class MessageDeliveryStatusRepository extends AbstractCassandraRepository<MessageDeliveryStatusRecord> {
    /**
     * Table name used by the insert and both selects.
     */
    public static final String TABLE_MESSAGE_DELIVERY_STATUS = "message_delivery_status";

    private static Logger log = LoggerFactory.getLogger(MessageDeliveryStatusRepository.class);

    private static final MessageDeliveryStatusRecordsConverter
            MESSAGE_DELIVERY_STATUS_RECORDS_CONVERTER = new MessageDeliveryStatusRecordsConverter();

    /**
     * Stores the status as its enum name, which the converter's valueOf expects.
     */
    @Override
    protected Statement createInsertStatement(MessageDeliveryStatusRecord messageDeliveryStatusRecord) {
        return QueryBuilder.insertInto(TABLE_MESSAGE_DELIVERY_STATUS)
                .value("message_id", messageDeliveryStatusRecord.getMessageId())
                .value("delivery_status", messageDeliveryStatusRecord.getDeliveryStatus().name())
                .value("sender_jid", messageDeliveryStatusRecord.getSenderJid());
    }

    /**
     * Returns every row whose message_id equals the id, possibly none.
     */
    public Iterable<MessageDeliveryStatusRecord> findByMessageId(String messageId) {
        Select.Where selectWhereStatement = QueryBuilder.select()
                .all()
                .from(TABLE_MESSAGE_DELIVERY_STATUS)
                .where(QueryBuilder.eq("message_id", messageId));

        return findEntities(selectWhereStatement, MESSAGE_DELIVERY_STATUS_RECORDS_CONVERTER);
    }

    /**
     * Fetches all ids in a single IN query; the set is copied into a list because the builder
     * takes a list of values, and being a Set it holds no duplicate ids.
     */
    public Iterable<MessageDeliveryStatusRecord> findByMessageIDs(Set<String> messageIDs) {
        Select.Where selectWhereStatement = QueryBuilder.select()
                .all()
                .from(TABLE_MESSAGE_DELIVERY_STATUS)
                .where(QueryBuilder.in("message_id", new ArrayList(messageIDs)));

        return findEntities(selectWhereStatement, MESSAGE_DELIVERY_STATUS_RECORDS_CONVERTER);
    }

    /**
     * Rebuilds a record from its three columns; delivery_status text that is not an enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    private static class MessageDeliveryStatusRecordsConverter
            implements CassandraResultSetConverter<MessageDeliveryStatusRecord> {
        @Override
        public MessageDeliveryStatusRecord toEntity(Row row) {
            String messageId = row.getString("message_id");
            DeliveryStatus deliveryStatus = DeliveryStatus.valueOf(row.getString("delivery_status"));
            String senderJid = row.getString("sender_jid");
            return new MessageDeliveryStatusRecord(messageId, deliveryStatus, senderJid);
        }
    }
}
