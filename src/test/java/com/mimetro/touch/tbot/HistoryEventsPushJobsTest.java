package com.mimetro.touch.tbot;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.impl.TbotChatInvitationTopic;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;
import com.mimetro.touch.persistence.cassandra.model.ChatHistoryRecord;
import com.mimetro.touch.persistence.cassandra.model.MessageDeliveryStatusRecord;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.persistence.cassandra.model.enums.MessageType;
import com.mimetro.touch.persistence.cassandra.repository.ChatEventRepository;
import com.mimetro.touch.persistence.cassandra.repository.ChatHistoryRecordRepository;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.repository.NotificationRepository;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;
import com.mimetro.touch.service.ChatHistoryService;
import com.mimetro.touch.service.NotificationService;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.StreamUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J8 (history and receipts), J9 (chat events) and J10 (push notifications) in the tbot service as
 * TbotApplication starts it, against the hosts of stubs/hosts.sh (seeded tenant "tenant1", agent
 * agent1 "Alice Adams"). Each test uses its own client id and room; the topics have a prefix of
 * this run only.
 */
public class HistoryEventsPushJobsTest {

    private static final String TENANT = "tenant1";
    private static final String MUC = "muc.chat.example";
    private static final String AGENT_NICK = "agent-agent1";
    private static final long WAIT_MS = 30000;

    private static ClassPathXmlApplicationContext ctx;
    private static UserActivityChecker checker;
    private static String prefix;

    @BeforeClass
    public static void startService() throws Exception {
        prefix = "test-" + UUID.randomUUID();
        System.setProperty("kafka.topics.prefix", prefix);
        // A group of its own: members of the shared group that left uncleanly would hold up the rebalance.
        System.setProperty("kafka.consumer.group", prefix);
        System.setProperty("tbot.period.sleep", "500");
        try {
            new XmppClient(xmppConfig()).register("tbot", "tbot", null);
        } catch (Exception e) {
            // already registered by an earlier run
        }
        ctx = new ClassPathXmlApplicationContext("tbot-context.xml");
        ctx.start();
        checker = ctx.getBean(UserActivityChecker.class);
    }

    @AfterClass
    public static void stopService() {
        if (ctx != null) {
            ctx.close();
        }
        System.clearProperty("kafka.topics.prefix");
        System.clearProperty("kafka.consumer.group");
        System.clearProperty("tbot.period.sleep");
    }

    /** J8: client, bot and agent messages land in the three history tables, each gets a receipt, and a later client gets them back. */
    @Test
    public void historyIsSavedAndReturnedToLaterClient() throws Exception {
        String clientId = "j8-" + UUID.randomUUID();
        TbotClient bot = startBot(clientId);
        TestClient client = new TestClient(clientId, clientId);
        String sessionId = client.awaitJoined();
        Message sent = client.send("hello history");
        client.awaitMessage(m -> "delivery-status".equals(m.getFirstChild("data").getAttribute("type"))
                && sent.getId().equals(m.getFirstChild("data").getFirstChild("delivery").getAttribute("message-id")));
        TestClient agent = new TestClient(clientId, AGENT_NICK);
        agent.send("agent here");

        ChatHistoryRecordRepository history = ctx.getBean(ChatHistoryRecordRepository.class);
        await(() -> types(history.findBySessionId(sessionId)), t -> t.containsAll(Arrays.asList(MessageType.CLIENT_MESSAGE, MessageType.BOT_MESSAGE, MessageType.AGENT_MESSAGE)));
        Set<String> ids = ids(history.findBySessionId(sessionId));
        assertEquals(ids, ids(history.findByClientAndTenantIdAndTimeRange(clientId, TENANT, 1, 0)));
        assertEquals(ids, ids(history.findByRoomJid(room(clientId))));

        ctx.getBean(ChatHistoryService.class).saveMessageDeliveryStatus(new MessageDeliveryStatusRecord(sent.getId(), DeliveryStatus.READ, clientId));
        agent.leave();
        client.leave();
        ctx.getBean(TbotChatInvitationTopic.class).send(invitation(clientId, "IOS").setObtainHistory(true).setHistoryLimit(20));
        await(bot::getApp, app -> app == TouchApplication.IOS);
        TestClient later = new TestClient(clientId, clientId);
        try {
            Message joined = later.awaitMessage(m -> m.getFirstChild("history") != null);
            assertEquals(sessionId, joined.getFirstChild("data").getAttribute("session-id"));
            String json = joined.getFirstChild("history").getValue();
            assertTrue(json, json.contains("hello history") && json.contains("agent here") && json.contains(sent.getId()));
            assertTrue(json, json.contains("\"deliveryStatus\":\"READ\""));
        } finally {
            later.leave();
        }
    }

    /** J9: chat events reach both Cassandra event tables and the Kafka chat-event topic; a lead becomes a tenant_lead row. */
    @Test
    public void chatEventsReachCassandraKafkaAndLeads() throws Exception {
        String clientId = "j9-" + UUID.randomUUID();
        try (KafkaConsumer<String, String> consumer = chatEventConsumer()) {
            startBot(clientId);
            TestClient client = new TestClient(clientId, clientId);
            TestClient agent = null;
            try {
                String sessionId = client.awaitJoined();
                client.send("/mode:CS");
                client.send("my mail is lead-" + clientId + "@example.com");
                agent = new TestClient(clientId, AGENT_NICK);
                agent.send("agent here");

                List<String> expected = Arrays.asList("CLIENT_JOINED", "BOT_FIRST_MESSAGE", "TENANT_LEAD", "AGENT_JOINED", "AGENT_MESSAGE");
                ChatEventRepository events = ctx.getBean(ChatEventRepository.class);
                await(() -> names(events.findBySessionIdAndTimeRange(sessionId, 0, 0)), n -> n.containsAll(expected));
                await(() -> names(events.findByClientAndTenantIdAndTimeRange(clientId, TENANT, 0, 0)), n -> n.containsAll(expected));

                List<String> kafkaEvents = new ArrayList<>();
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
        TbotClient bot = startBot(clientId);
        TestClient client = new TestClient(clientId, clientId);
        TestClient agent = null;
        try {
            client.awaitJoined();
            ctx.getBean(NotificationService.class).registerDevice(clientId, token);
            client.sendData("client-inactivated");
            await(bot::isClientActivated, activated -> !activated);

            client.send("anything");
            await(() -> pushes(token), p -> p.contains("Example Org/Bot") && p.contains("I did not understand"));
            agent = new TestClient(clientId, AGENT_NICK);
            agent.send("are you there?");
            await(() -> pushes(token), p -> p.contains("Example Org/Agent Alice Adams") && p.contains("are you there?"));

            client.send("bye");
            await(() -> ctx.getBean(NotificationRepository.class).findTokenByRoomJid(clientId), t -> t == null);
        } finally {
            if (agent != null) {
                agent.leave();
            }
            client.leave();
        }
        assertNull(ctx.getBean(NotificationRepository.class).findOneByRoomJid(clientId));
    }

    private static TbotClient startBot(String clientId) throws InterruptedException {
        ctx.getBean(TbotChatInvitationTopic.class).send(invitation(clientId, "WEB"));
        return await(() -> checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId))), b -> b != null);
    }

    private static TbotChatInvitationMessage invitation(String clientId, String app) {
        return new TbotChatInvitationMessage()
                .setChatRoomJid(room(clientId))
                .setTbotJid("tbot@chat.example")
                .setTbotPassword("tbot")
                .setCsBotName("harry")
                .setClientJid(clientId + "@chat.example/web")
                .setClientId(clientId)
                .setTenantId(TENANT)
                .setRosterJid("itsupport@department.chat.example")
                .setApp(app);
    }

    private static String room(String clientId) {
        return clientId + "@" + MUC;
    }

    private static List<MessageType> types(Iterable<ChatHistoryRecord> records) {
        return StreamSupport.stream(records.spliterator(), false).map(ChatHistoryRecord::getMessageType).collect(Collectors.toList());
    }

    private static Set<String> ids(Iterable<ChatHistoryRecord> records) {
        return StreamSupport.stream(records.spliterator(), false).map(ChatHistoryRecord::getMessageId).collect(Collectors.toSet());
    }

    private static List<String> names(Iterable<ChatEvent> events) {
        return StreamSupport.stream(events.spliterator(), false).map(ChatEvent::getName).collect(Collectors.toList());
    }

    private static KafkaConsumer<String, String> chatEventConsumer() {
        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        props.put("group.id", prefix);
        props.put("auto.offset.reset", "earliest");
        KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        consumer.subscribe(Collections.singletonList(prefix + "-tbot-chat-event"));
        return consumer;
    }

    /** The posts the push stand-in received for this token, as JSON text. */
    private static String pushes(String token) {
        try (InputStream in = new URL("http://127.0.0.1:8084/received").openStream()) {
            JsonArray all = new Gson().fromJson(StreamUtils.copyToString(in, StandardCharsets.UTF_8), JsonArray.class);
            return StreamSupport.stream(all.spliterator(), false).map(e -> e.getAsJsonObject().getAsJsonObject("message"))
                    .filter(m -> token.equals(m.get("to").getAsString())).map(JsonObject::toString).collect(Collectors.joining("\n"));
        } catch (Exception e) {
            return "";
        }
    }

    private static XmppClientConfigBean xmppConfig() {
        XmppClientConfigBean config = new XmppClientConfigBean();
        config.setHost("127.0.0.1");
        config.setPort(5222);
        config.setXmppDomain("chat.example");
        config.setReconnectInterval(30000);
        config.setExecutorThreadsCount(2);
        config.setConnectRetryCount(3);
        config.setConnectRetrySleepTimeMs(500);
        return config;
    }

    private static <T> T await(Supplier<T> supplier, Predicate<T> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        T value = supplier.get();
        while (!condition.test(value)) {
            assertTrue("condition not met in time, last value " + value, System.currentTimeMillis() < end);
            Thread.sleep(200);
            value = supplier.get();
        }
        return value;
    }

    private interface MessageCheck {
        boolean test(Message message) throws Exception;
    }

    /** A room member logged in anonymously under the given nick: the client (its client id) or an agent ("agent-..."). */
    private static class TestClient {
        private final XmppClient xmpp = new XmppClient(xmppConfig());
        private final BareJID room;
        private final List<Message> received = new CopyOnWriteArrayList<>();

        TestClient(String clientId, String nick) {
            room = BareJID.bareJIDInstance(room(clientId));
            xmpp.addMucMessageReceivedHandler((session, message, r, n, delay) -> received.add(message));
            xmpp.connect();
            xmpp.joinRoom(clientId, MUC, nick);
        }

        String awaitJoined() throws Exception {
            return awaitMessage(m -> "bot-joined".equals(m.getFirstChild("data").getAttribute("type"))).getFirstChild("data").getAttribute("session-id");
        }

        Message awaitMessage(MessageCheck condition) throws InterruptedException {
            return await(() -> received.stream().filter(m -> {
                try {
                    return condition.test(m);
                } catch (Exception e) {
                    return false;
                }
            }).findFirst().orElse(null), m -> m != null);
        }

        Message send(String body) throws Exception {
            Message message = XmppStanzas.createMucMessage(body, room);
            xmpp.sendRoomMessage(room, message);
            return message;
        }

        void sendData(String type) throws Exception {
            Message message = XmppStanzas.createMucMessage("", room);
            Element data = ElementFactory.create("data");
            data.setAttribute("type", type);
            message.addChild(data);
            xmpp.sendRoomMessage(room, message);
        }

        void leave() {
            xmpp.disconnect();
        }
    }
}
