/*
 * Checks what the tbot service stores and sends around a chat: history rows and delivery receipts,
 * chat events in Cassandra and on a Kafka topic, tenant leads, and push posts while the client is
 * inactive. Tests play both sides with TestClient, the agent joining under the nickname
 * agent-agent1, and poll with await until the asynchronous writes show up. Helper methods turn
 * repository results into lists or sets of message types, message ids and event names for
 * comparison. chatEventConsumer reads the chat-event topic under the shared prefix, and pushes
 * reads back what the push receiver recorded for one device token.
 */
package com.mimetro.touch.tbot;

import com.mimetro.touch.persistence.cassandra.client.CassandraClient;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;
import com.mimetro.touch.persistence.cassandra.repository.ChatEventRepository;
import com.mimetro.touch.persistence.cassandra.repository.ChatHistoryRecordRepository;
import com.mimetro.touch.persistence.cassandra.repository.MessageDeliveryStatusRepository;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.repository.NotificationRepository;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;
import com.mimetro.touch.service.NotificationService;
import com.mimetro.touch.tbot.ServiceJobs.TestClient;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.datastax.driver.core.Session;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.springframework.util.StreamUtils;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static com.mimetro.touch.tbot.ServiceJobs.TENANT;
import static com.mimetro.touch.tbot.ServiceJobs.await;
import static com.mimetro.touch.tbot.ServiceJobs.ctx;
import static com.mimetro.touch.tbot.ServiceJobs.invitation;
import static com.mimetro.touch.tbot.ServiceJobs.invite;
import static com.mimetro.touch.tbot.ServiceJobs.prefix;
import static com.mimetro.touch.tbot.ServiceJobs.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J8 (history and receipts), J9 (chat events) and J10 (push notifications) in the tbot service
 * (ServiceJobs; agent agent1 "Alice Adams" of the seed). Each test uses its own client id and room.
 */
public class HistoryEventsPushJobsTest {

    private static final String AGENT_NICK = "agent-agent1";

    /**
     * Unlike the other test classes, the service here is started with the setting
     * tbot.period.sleep=500.
     */
    @ClassRule
    public static final ExternalResource service = ServiceJobs.service("tbot.period.sleep=500");

    /** J8: client, bot and agent messages land in the three history tables, each gets a receipt, and a later client gets them back. */
    @Test
    public void historyIsSavedAndReturnedToLaterClient() throws Exception {
        String clientId = "j8-" + UUID.randomUUID();
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        // awaitJoined yields the session id, which keys all the history lookups below.
        String sessionId = client.awaitJoined();
        Message sent = client.send("hello history");
        // The receipt is a data message of type delivery-status whose delivery child names the id
        // of the message just sent.
        client.awaitMessage(m -> "delivery-status".equals(m.getFirstChild("data").getAttribute("type"))
                && sent.getId().equals(m.getFirstChild("data").getFirstChild("delivery").getAttribute("message-id")));
        // A second TestClient in the same room under the agent nickname plays the agent.
        TestClient agent = new TestClient(clientId, AGENT_NICK);
        agent.send("agent here");

        ChatHistoryRecordRepository history = ctx.getBean(ChatHistoryRecordRepository.class);
        // Polls until the session's history holds client, bot and agent messages.
        await(() -> types(history.findBySessionId(sessionId)), t -> t.containsAll(Arrays.asList(MessageType.CLIENT_MESSAGE, MessageType.BOT_MESSAGE, MessageType.AGENT_MESSAGE)));
        Set<String> ids = ids(history.findBySessionId(sessionId));
        // The room table and the client-and-tenant table must hold the same set of message ids as
        // the session table.
        assertEquals(ids, ids(history.findByClientAndTenantIdAndTimeRange(clientId, TENANT, 1, 0)));
        assertEquals(ids, ids(history.findByRoomJid(room(clientId))));

        MessageDeliveryStatusRepository statuses = ctx.getBean(MessageDeliveryStatusRepository.class);
        String sentId = sent.getId();
        // The receipt is checked by matching the record's toString output, so a change to that
        // format breaks the test.
        await(() -> statuses.findByMessageId(sentId).toString(), s -> s.contains("deliveryStatus='READ', senderJid='tbot@chat.example'"));
        agent.leave();
        client.leave();
        // A second invitation for the same client, now from IOS, asks for up to 20 history
        // entries.
        invite(invitation(clientId, "IOS").setObtainHistory(true).setHistoryLimit(20));
        // Waiting for the bot to switch its app to IOS makes the later client join only after the
        // new invitation is handled.
        await(bot::getApp, app -> app == TouchApplication.IOS);
        TestClient later = new TestClient(clientId);
        try {
            // The greeting with a history child carries the earlier session id in its data child.
            Message joined = later.awaitMessage(m -> m.getFirstChild("history") != null);
            assertEquals(sessionId, joined.getFirstChild("data").getAttribute("session-id"));
            String json = joined.getFirstChild("history").getValue();
            // The history JSON must hold both texts and the sent message's id.
            assertTrue(json, json.contains("hello history") && json.contains("agent here") && json.contains(sent.getId()));
            assertTrue(json, json.contains("\"deliveryStatus\":\"READ\""));
        } finally {
            later.leave();
        }
    }

    /** J8: a delivery status reaches the message's row in each of the three history tables. */
    @Test
    public void deliveryStatusIsStoredInTheThreeHistoryTables() {
        String clientId = "j8-" + UUID.randomUUID();
        // A random session id keeps this row apart from other tests' rows.
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        ChatHistoryRecordRepository history = ctx.getBean(ChatHistoryRecordRepository.class);
        // The row is written synchronously, so it exists before its status is updated.
        history.saveSync(new ChatHistoryRecord(sessionId, System.currentTimeMillis(), "m-" + sessionId, "<message/>", "hello",
                MessageType.CLIENT_MESSAGE, TENANT, clientId, room(clientId)));

        // The message id plus session, room, client and tenant give the status update the key of
        // each of the three tables.
        history.updateDeliveryStatus("m-" + sessionId, DeliveryStatus.READ, sessionId, room(clientId), clientId, TENANT);

        Session cql = ctx.getBean(CassandraClient.class).getSession();
        // Each table is read with plain CQL by its own key; one() takes the first row, and the
        // fresh ids leave only this row.
        assertEquals("READ", cql.execute("SELECT delivery_status FROM chat_history_by_session WHERE session_id = ?", sessionId).one().getString(0));
        assertEquals("READ", cql.execute("SELECT delivery_status FROM chat_history_by_room WHERE room_jid = ?", room(clientId)).one().getString(0));
        assertEquals("READ", cql.execute("SELECT delivery_status FROM chat_history_by_client_tenant WHERE tenant_id = ? AND client_id = ?",
                TENANT, clientId).one().getString(0));
    }

    /** J9: chat events reach both Cassandra event tables and the Kafka chat-event topic; a lead becomes a tenant_lead row. */
    @Test
    public void chatEventsReachCassandraKafkaAndLeads() throws Exception {
        String clientId = "j9-" + UUID.randomUUID();
        // The consumer is opened before the invitation, and try-with-resources closes it when the
        // test ends.
        try (KafkaConsumer<String, String> consumer = chatEventConsumer()) {
            invite(invitation(clientId, "WEB"));
            TestClient client = new TestClient(clientId);
            TestClient agent = null;
            try {
                String sessionId = client.awaitJoined();
                client.send("/mode:CS");
                client.send("my mail is lead-" + clientId + "@example.com");
                agent = new TestClient(clientId, AGENT_NICK);
                agent.send("agent here");

                // containsAll ignores order and extra events, so only presence of these five names
                // is checked.
                List<String> expected = Arrays.asList("CLIENT_JOINED", "BOT_FIRST_MESSAGE", "TENANT_LEAD", "AGENT_JOINED", "AGENT_MESSAGE");
                ChatEventRepository events = ctx.getBean(ChatEventRepository.class);
                await(() -> names(events.findBySessionIdAndTimeRange(sessionId, 0, 0)), n -> n.containsAll(expected));
                // The same five events must also be found through the client-and-tenant lookup.
                await(() -> names(events.findByClientAndTenantIdAndTimeRange(clientId, TENANT, 0, 0)), n -> n.containsAll(expected));

                List<String> kafkaEvents = new ArrayList<>();
                // Each poll returns records not yet seen, for up to 500 ms; those keyed by
                // tenant@client id are added to the list kept across polls.
                await(() -> {
                    for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                        if ((TENANT + "@" + clientId).equals(r.key())) {
                            kafkaEvents.add(r.value());
                        }
                    }
                    return kafkaEvents.toString();
                }, s -> expected.stream().allMatch(name -> s.contains("\"name\":\"" + name + "\"")));

                TenantLeadEntity lead = await(() -> StreamSupport.stream(ctx.getBean(TenantLeadRepository.class).findAll().spliterator(), false)
                        .filter(l -> sessionId.equals(l.getSessionId())).findFirst().orElse(null), l -> l != null);
                assertEquals(clientId, lead.getClientId());
                assertTrue(lead.getLeadData(), lead.getLeadData().contains("lead-" + clientId + "@example.com"));
            } finally {
                if (agent != null) {
                    agent.leave();
                }
                client.leave();
            }
        }
    }

    /** J10: bot and agent messages while the client is inactive are pushed to the room's device; closing the room removes it. */
    @Test
    public void pushWhileClientInactiveAndDevicesRemovedOnClose() throws Exception {
        String clientId = "j10-" + UUID.randomUUID();
        String token = "token-" + clientId;
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        TestClient agent = null;
        try {
            client.awaitJoined();
            // The device token is registered under the client id, which later serves as the room
            // key for the token lookups.
            ctx.getBean(NotificationService.class).registerDevice(clientId, token);
            // The data message marks the client inactive, which is awaited before sending, so the
            // replies that follow are pushed.
            client.sendData("client-inactivated");
            await(bot::isClientActivated, activated -> !activated);

            client.send("anything");
            // The bot's push title ends in Bot, and its text is the bot's fallback reply.
            await(() -> pushes(token), p -> p.contains("Example Org/Bot") && p.contains("I did not understand"));
            agent = new TestClient(clientId, AGENT_NICK);
            agent.send("are you there?");
            // The agent's push title names the agent, and its text is the agent's message.
            await(() -> pushes(token), p -> p.contains("Example Org/Agent Alice Adams") && p.contains("are you there?"));

            // Closing the room must remove the device token, so its lookup is polled until it is
            // null.
            client.send("bye");
            await(() -> ctx.getBean(NotificationRepository.class).findTokenByRoomJid(clientId), t -> t == null);
        } finally {
            if (agent != null) {
                agent.leave();
            }
            client.leave();
        }
        // After both clients left, no notification row is left for the room.
        assertNull(ctx.getBean(NotificationRepository.class).findOneByRoomJid(clientId));
    }

    private static List<MessageType> types(Iterable<ChatHistoryRecord> records) {
        // A list keeps duplicates and the repository's order of message types.
        return StreamSupport.stream(records.spliterator(), false).map(ChatHistoryRecord::getMessageType).collect(Collectors.toList());
    }

    private static Set<String> ids(Iterable<ChatHistoryRecord> records) {
        // A set drops duplicates and order, so the id sets compare equal across tables.
        return StreamSupport.stream(records.spliterator(), false).map(ChatHistoryRecord::getMessageId).collect(Collectors.toSet());
    }

    private static List<String> names(Iterable<ChatEvent> events) {
        return StreamSupport.stream(events.spliterator(), false).map(ChatEvent::getName).collect(Collectors.toList());
    }

    private static KafkaConsumer<String, String> chatEventConsumer() {
        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        // The group id comes from the shared prefix; earliest makes a group with no committed
        // offset read the topic from its start.
        props.put("group.id", prefix + "-events");
        props.put("auto.offset.reset", "earliest");
        KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        // The topic name is the shared prefix followed by -tbot-chat-event.
        consumer.subscribe(Collections.singletonList(prefix + "-tbot-chat-event"));
        return consumer;
    }

    /** The posts the push stand-in received for this token, as JSON text. */
    private static String pushes(String token) {
        try (InputStream in = new URL("http://127.0.0.1:8084/received").openStream()) {
            // The reply is a JSON array; each element's message object is kept when its to field
            // equals the token, and the matches are joined by newlines.
            JsonArray all = new Gson().fromJson(StreamUtils.copyToString(in, StandardCharsets.UTF_8), JsonArray.class);
            return StreamSupport.stream(all.spliterator(), false).map(e -> e.getAsJsonObject().getAsJsonObject("message"))
                    .filter(m -> token.equals(m.get("to").getAsString())).map(JsonObject::toString).collect(Collectors.joining("\n"));
        } catch (Exception e) {
            // Any failure, such as no server, bad JSON or an element without a to field, gives an
            // empty string, so await keeps polling instead of failing.
            return "";
        }
    }
}
