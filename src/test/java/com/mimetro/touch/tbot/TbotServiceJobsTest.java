package com.mimetro.touch.tbot;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.impl.TbotChatInvitationTopic;
import com.mimetro.touch.persistence.model.ChatSessionEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The tbot service as TbotApplication starts it (tbot-context.xml), against the hosts of
 * stubs/hosts.sh: the seeded tenant "tenant1" whose bot is tbot@chat.example. Invitations go
 * through the service's own invitation topic, on a topic prefix of this run only.
 */
public class TbotServiceJobsTest {

    private static final String TENANT = "tenant1";
    private static final String MUC = "muc.chat.example";
    private static final long WAIT_MS = 30000;

    private static ClassPathXmlApplicationContext ctx;
    private static UserActivityChecker checker;

    @BeforeClass
    public static void startService() throws Exception {
        System.setProperty("kafka.topics.prefix", "test-" + UUID.randomUUID());
        System.setProperty("tbot.period.sleep", "500");
        System.setProperty("tbot.period.command", "2000");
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
        System.clearProperty("tbot.period.sleep");
        System.clearProperty("tbot.period.command");
    }

    /** J1: an invitation makes the bot join the room; a repeat for the same key updates that bot. */
    @Test
    public void invitationMakesBotJoinAndRepeatUpdatesIt() throws Exception {
        String clientId = "j1-" + UUID.randomUUID();
        TBotKey key = new TBotKey(clientId, TENANT, room(clientId));
        invite(clientId, "IOS", null);
        TbotClient bot = await(() -> checker.getTbotClient(key), b -> b != null);
        assertTrue(bot.isConnected());
        assertEquals(TouchApplication.IOS, bot.getApp());

        invite(clientId, "WEB", null);
        await(bot::getApp, app -> app == TouchApplication.WEB);
        assertSame(bot, checker.getTbotClient(key));
    }

    /** J2: the client joining gets a SQL chat session, the bot-joined stanza and the flow's first messages. */
    @Test
    public void clientJoiningGetsSessionAndFirstMessages() throws Exception {
        String clientId = "j2-" + UUID.randomUUID();
        String meta = "{\"user-meta\":{\"page\":\"home\"}}";
        invite(clientId, "WEB", meta);
        await(() -> checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId))), b -> b != null);

        TestClient client = new TestClient(clientId);
        try {
            Message joined = client.awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
            String sessionId = joined.getFirstChild("data").getAttribute("session-id");
            client.awaitMessage(m -> m.getBody() != null && !m.getBody().isEmpty() && m.getFrom().getResource().startsWith("tbot-"));

            ChatSessionEntity session = ctx.getBean(ChatSessionRepository.class).findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId);
            assertEquals(sessionId, session.getSessionId());
            assertEquals(ChatSessionState.ACTIVE, session.getState());
            assertEquals(meta, session.getUserMeta());
            assertEquals(clientId, session.getChatroomJid());
        } finally {
            client.leave();
        }
    }

    /** J7: idle commands reach the bot, "/end" starts a new session, and a bot whose client left is disconnected. */
    @Test
    public void idleEndAndDisconnectOfAbandonedBot() throws Exception {
        TenantConfigRepository configs = ctx.getBean(TenantConfigRepository.class);
        TenantConfigEntity config = configs.findByTenantId(TENANT);
        Integer waitMin = config.getTbotWaitClientTimeoutMin();
        config.setTbotWaitClientTimeoutMin(0);
        configs.save(config);
        try {
            String clientId = "j7-" + UUID.randomUUID();
            TBotKey key = new TBotKey(clientId, TENANT, room(clientId));
            invite(clientId, "WEB", null);
            TbotClient bot = await(() -> checker.getTbotClient(key), b -> b != null);
            TestClient client = new TestClient(clientId);
            Message joined = client.awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
            String firstSession = joined.getFirstChild("data").getAttribute("session-id");
            ChatSessionRepository sessions = ctx.getBean(ChatSessionRepository.class);

            client.send("/end");
            ChatSessionEntity next = await(() -> sessions.findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId),
                    s -> !s.getSessionId().equals(firstSession));
            assertEquals(ChatSessionState.ACTIVE, next.getState());
            assertTrue(sessions.findAllByClientIdAndState(clientId, ChatSessionState.TERMINATED).stream()
                    .anyMatch(s -> s.getSessionId().equals(firstSession)));

            client.send("/mode:CS");
            client.awaitMessage(m -> m.getBody() != null && m.getBody().startsWith("Are you still there?"));

            client.leave();
            await(() -> checker.getTbotClient(key), b -> b == null);
            assertFalse(bot.isConnected());
        } finally {
            config.setTbotWaitClientTimeoutMin(waitMin);
            configs.save(config);
        }
    }

    /** J11: a metadata message updates the session's user meta; activated/inactivated messages flip the client state. */
    @Test
    public void metadataAndActivationMessages() throws Exception {
        String clientId = "j11-" + UUID.randomUUID();
        invite(clientId, "WEB", "{\"user-meta\":{\"page\":\"home\"}}");
        TbotClient bot = await(() -> checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId))), b -> b != null);
        TestClient client = new TestClient(clientId);
        try {
            client.awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
            ChatSessionRepository sessions = ctx.getBean(ChatSessionRepository.class);

            String meta = "{\"user-meta\":{\"page\":\"checkout\"}}";
            client.xmpp.sendRoomMessage(client.room, XmppStanzas.createMetaDataStanza(client.xmpp.getLoginJid(), client.room, meta));
            await(() -> sessions.findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId).getUserMeta(), meta::equals);

            client.sendData("client-inactivated");
            await(bot::isClientActivated, activated -> !activated);
            client.sendData("client-activated");
            await(bot::isClientActivated, activated -> activated);
        } finally {
            client.leave();
        }
    }

    /** Text from a room member that starts with a bot command (":") is refused. */
    @Test
    public void clientCommandIsRefused() throws Exception {
        String clientId = "cmd-" + UUID.randomUUID();
        invite(clientId, "WEB", null);
        await(() -> checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId))), b -> b != null);
        TestClient client = new TestClient(clientId);
        try {
            client.awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
            client.send(":idle-time 1");
            client.awaitMessage(m -> "Command is not allowed here".equals(m.getBody()));
        } finally {
            client.leave();
        }
    }

    private static String room(String clientId) {
        return clientId + "@" + MUC;
    }

    private static void invite(String clientId, String app, String userMeta) {
        ctx.getBean(TbotChatInvitationTopic.class).send(new TbotChatInvitationMessage()
                .setChatRoomJid(room(clientId))
                .setTbotJid("tbot@chat.example")
                .setTbotPassword("tbot")
                .setCsBotName("harry")
                .setClientJid(clientId + "@chat.example/web")
                .setClientId(clientId)
                .setTenantId(TENANT)
                .setRosterJid("itsupport@department.chat.example")
                .setApp(app)
                .setUserMeta(userMeta));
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

    /** The client, logged in anonymously and joined to its room under its client id as nick. */
    private static class TestClient {
        private final XmppClient xmpp = new XmppClient(xmppConfig());
        private final BareJID room;
        private final List<Message> received = new CopyOnWriteArrayList<>();

        TestClient(String clientId) {
            room = BareJID.bareJIDInstance(room(clientId));
            xmpp.addMucMessageReceivedHandler((session, message, r, nick, delay) -> received.add(message));
            xmpp.connect();
            xmpp.joinRoom(clientId, MUC, clientId);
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

        void send(String body) {
            xmpp.sendRoomMessage(room, body);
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
