-- Cassandra keyspace `touch` and the tables that persistence.cassandra.repository reads and writes.
-- Times are CQL timestamps (epoch milliseconds in the code).

CREATE KEYSPACE IF NOT EXISTS touch WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};

-- Chat history (ChatHistoryRecordRepository): one copy per lookup key
CREATE TABLE IF NOT EXISTS touch.chat_history_by_session (
  session_id      text,
  message_time    timestamp,
  message_id      text,
  message         text,
  display_message text,
  message_type    text,
  tenant_id       text,
  client_id       text,
  room_jid        text,
  delivery_status text,
  PRIMARY KEY ((session_id), message_time, message_id)
);

CREATE TABLE IF NOT EXISTS touch.chat_history_by_client_tenant (
  tenant_id       text,
  client_id       text,
  message_time    timestamp,
  message_id      text,
  session_id      text,
  message         text,
  display_message text,
  message_type    text,
  room_jid        text,
  delivery_status text,
  PRIMARY KEY ((tenant_id, client_id), message_time, message_id)
);

CREATE TABLE IF NOT EXISTS touch.chat_history_by_room (
  room_jid        text,
  message_time    timestamp,
  message_id      text,
  session_id      text,
  message         text,
  display_message text,
  message_type    text,
  tenant_id       text,
  client_id       text,
  delivery_status text,
  PRIMARY KEY ((room_jid), message_time, message_id)
);

-- Delivery statuses of a message (MessageDeliveryStatusRepository): one row per sender
CREATE TABLE IF NOT EXISTS touch.message_delivery_status (
  message_id      text,
  sender_jid      text,
  delivery_status text,
  PRIMARY KEY ((message_id), sender_jid)
);

-- Chat events (ChatEventRepository)
CREATE TABLE IF NOT EXISTS touch.chat_events_by_session (
  session_id        text,
  event_time        timestamp,
  uuid              uuid,
  event_name        text,
  event_source      text,
  event_tag         text,
  event_description text,
  event_fields      map<text, text>,
  tenant_id         text,
  client_id         text,
  PRIMARY KEY ((session_id), event_time, uuid)
);

CREATE TABLE IF NOT EXISTS touch.chat_events_by_client_tenant (
  client_id         text,
  tenant_id         text,
  event_time        timestamp,
  uuid              uuid,
  session_id        text,
  event_name        text,
  event_source      text,
  event_tag         text,
  event_description text,
  event_fields      map<text, text>,
  PRIMARY KEY ((client_id, tenant_id), event_time, uuid)
);

-- Conversation statistics (ConversationCountRepository, ConversationHistoryRecordRepository; not used by the tbot)
CREATE TABLE IF NOT EXISTS touch.conversation_count (
  tenant_id           text,
  daystart_utc        timestamp,
  conversation_holder text,
  conversations_count bigint,
  PRIMARY KEY ((tenant_id, daystart_utc), conversation_holder)
);

CREATE TABLE IF NOT EXISTS touch.conversation_history (
  tenant_id           text,
  daystart_utc        timestamp,
  conversation_id     text,
  client_id           text,
  duration            bigint,
  conversation_holder text,
  PRIMARY KEY ((tenant_id, daystart_utc), conversation_id)
);
