package com.mimetro.touch.tbot;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.impl.TbotChatInvitationTopic;
import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.service.CardCacheService;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.xmpp.TCardChecker;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.TbotMode;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ChatScript mode, private chat, TIE mode and the touch-card cache in the tbot service as
 * TbotApplication starts it (tbot-context.xml), against the hosts and stand-ins of stubs/hosts.sh
 * (rules in stubs/chatscript/rules.txt, stubs/tie/intents.txt, stubs/touchapi/rules.txt).
 */
public class CsTieCardsJobsTest {

    private static final String TENANT = "tenant1";
    private static final String MUC = "muc.chat.example";
    private static final long WAIT_MS = 30000;

    private static ClassPathXmlApplicationContext ctx;
    private static UserActivityChecker checker;

    @BeforeClass
    public static void startService() throws Exception {
        System.setProperty("kafka.topics.prefix", "test-" + UUID.randomUUID());
        // A consumer group of this run only: joining the shared group waits for other runs' rebalances.
        System.setProperty("kafka.consumer.group", "test-" + UUID.randomUUID());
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
    }

    /** J4: in CS mode and in private chat, ChatScript replies go through the response processors. */
    @Test
    public void chatScriptModeAndPrivateChat() throws Exception {
        String clientId = "j4-" + UUID.randomUUID();
        TestClient client = joinedClient(clientId);
        try {
            client.send("/mode:CS");
            client.send("hello");
            client.awaitBody(("Hello " + clientId + "! How can I help you today?")::equals);
            client.send("show me the prices");
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("menu");
            client.awaitMessage(m -> m.getFirstChild("items") != null);
            client.send("where is order 42");
            client.awaitBody(b -> b.startsWith("Action order-status answered:") && b.contains("\"status\":\"shipped\""));
            client.send("agent");
            client.awaitBody(b -> b.startsWith("Let me find an agent for you."));
            client.send("restart");
            client.awaitBody(b -> b.startsWith("Hello, I am harry."));

            String email = clientId + "@example.org";
            client.send("write to " + email);
            TenantLeadRepository leads = ctx.getBean(TenantLeadRepository.class);
            TenantLeadEntity lead = await(() -> StreamSupport.stream(leads.findAll().spliterator(), false)
                    .filter(l -> clientId.equals(l.getClientId())).findFirst().orElse(null), l -> l != null);
            assertTrue(lead.getLeadData().contains(email));

            client.send("my name is Jane Doe");
            UserProfileEntity profile = await(() -> ctx.getBean(UserProfileRepository.class).findOne(clientId), p -> p != null);
            assertEquals("Jane", profile.getFirstName());
            assertEquals("Doe", profile.getLastName());

            String botJid = ctx.getBean(ChatSessionRepository.class).findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId).getBotJid();
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "hello", null);
            awaitIn(client.chat, m -> body(m).equals("Hello " + clientId + "! How can I help you today?"));
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "prices", null);
            awaitIn(client.chat, TouchCardMessage::isTCard);
        } finally {
            client.leave();
        }
    }

    /** J5: in TIE mode the intent TIE finds is acted on through the tenant's mappings in MariaDB. */
    @Test
    public void tieModeActsOnMappedIntents() throws Exception {
        String clientId = "j5-" + UUID.randomUUID();
        TestClient client = joinedClient(clientId);
        TbotClient bot = checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId)));
        try {
            client.send("/mode:TIE");
            client.awaitBody(b -> b.startsWith("Hello! Ask me about opening hours"));
            client.send("what are your opening hours?");
            client.awaitBody("We are open every day, around the clock."::equals);
            client.send("how much is the price?");
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("I want to talk to a human");
            await(bot::getAgentOfferId, id -> id != null);
            client.send("my printer is broken");
            await(bot::getTbotMode, mode -> mode == TbotMode.TAF);
        } finally {
            client.leave();
        }
    }

    /** J12: the card checker stores the card names of each active tenant's bot in Redis. */
    @Test
    public void cardCheckerCachesCardNames() throws Exception {
        CardCacheService cache = ctx.getBean(CardCacheService.class);
        ctx.getBean(RedisClient.class).getMap("cacheCards").remove(TENANT);
        cache.setLastUpdateTime(0);
        ctx.getBean(TCardChecker.class).run();
        Set<String> cards = cache.getCardCacheByTenant(TENANT);
        assertTrue(String.valueOf(cards), cards != null && cards.contains("price-list") && cards.contains("password-reset"));
    }

    private static String body(Message message) {
        try {
            return message.getBody() == null ? "" : message.getBody();
        } catch (Exception e) {
            return "";
        }
    }

    private static TestClient joinedClient(String clientId) throws Exception {
        ctx.getBean(TbotChatInvitationTopic.class).send(new TbotChatInvitationMessage()
                .setChatRoomJid(room(clientId))
                .setTbotJid("tbot@chat.example")
                .setTbotPassword("tbot")
                .setCsBotName("harry")
                .setClientJid(clientId + "@chat.example/web")
                .setClientId(clientId)
                .setTenantId(TENANT)
                .setRosterJid("itsupport@department.chat.example")
                .setApp("WEB"));
        await(() -> checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId))), b -> b != null);
        TestClient client = new TestClient(clientId);
        client.awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
        return client;
    }

    private static String room(String clientId) {
        return clientId + "@" + MUC;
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

    private static Message awaitIn(List<Message> messages, MessageCheck condition) throws InterruptedException {
        return await(() -> messages.stream().filter(m -> {
            try {
                return condition.test(m);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElse(null), m -> m != null);
    }

    /** The client, logged in anonymously and joined to its room under its client id as nick. */
    private static class TestClient {
        private final XmppClient xmpp = new XmppClient(xmppConfig());
        private final BareJID room;
        private final List<Message> received = new CopyOnWriteArrayList<>();
        private final List<Message> chat = new CopyOnWriteArrayList<>();

        TestClient(String clientId) {
            room = BareJID.bareJIDInstance(room(clientId));
            xmpp.addMucMessageReceivedHandler((session, message, r, nick, delay) -> received.add(message));
            xmpp.addReceiveMessageHandler((session, c, message) -> chat.add(message));
            xmpp.connect();
            xmpp.joinRoom(clientId, MUC, clientId);
        }

        Message awaitMessage(MessageCheck condition) throws InterruptedException {
            return awaitIn(received, condition);
        }

        void awaitBody(Predicate<String> condition) throws InterruptedException {
            awaitMessage(m -> condition.test(body(m)));
        }

        void send(String body) {
            xmpp.sendRoomMessage(room, body);
        }

        void leave() {
            xmpp.disconnect();
        }
    }
}
