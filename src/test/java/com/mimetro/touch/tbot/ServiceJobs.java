/*
 * Starts the tbot Spring context once per test class and gives the tests helpers to drive it. The
 * rule from service() has to run first, because invite(), the repositories and the checker all go
 * through the static ctx and checker fields that before() fills. That same rule puts a new topic
 * prefix and consumer group into system properties, and after() clears exactly those properties
 * again. await() polls a supplier until a predicate holds or WAIT_MS passes. TestClient joins the
 * room over XMPP and collects what arrives, so tests can wait on it with awaitIn().
 */
package com.mimetro.touch.tbot;

import com.galronor.JobAccounts;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.impl.TbotChatInvitationTopic;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

import static org.junit.Assert.assertTrue;

/**
 * For the job test classes: the tbot service as TbotApplication starts it (tbot-context.xml), one
 * class at a time, against the hosts of stubs/hosts.sh (seeded tenant "tenant1", bot tbot@chat.example),
 * and the room members that talk to it.
 */
final class ServiceJobs {

    static final String TENANT = "tenant1";
    static final String MUC = "muc.chat.example";
    static final String ROSTER = "itsupport@department.chat.example";
    /**
     * This is the deadline for await(), in milliseconds. With 200 ms between polls, that allows
     * about 150 polls before the assertion fails.
     */
    static final long WAIT_MS = 30000;

    /**
     * This is set by before() and reset to null by after(). Every helper that reads it needs the
     * class rule to be running.
     */
    static ClassPathXmlApplicationContext ctx;
    static UserActivityChecker checker;
    /** The topic prefix and consumer group of this class's run. */
    static String prefix;
    /**
     * Holds every "name=value" pair that before() set, so that after() can clear the same names.
     * It is emptied at the end of each class.
     */
    private static final List<String> properties = new ArrayList<>();

    private ServiceJobs() {
    }

    /**
     * The service for one test class (a @ClassRule): started with a topic prefix and consumer group of
     * its own (so no invitation of another class reaches it) and the given "name=value" properties;
     * closed after the class.
     */
    static ExternalResource service(String... settings) {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                // A new random prefix for each class run, for example "test-" plus a UUID. It
                // keeps invitations sent by other classes off this run's topic.
                prefix = "test-" + UUID.randomUUID();
                properties.add("kafka.topics.prefix=" + prefix);
                // The consumer group reuses the prefix value, so each run also consumes as a group
                // of its own.
                properties.add("kafka.consumer.group=" + prefix);
                // The caller's settings go after the two prefix entries. A setting with the same
                // name would therefore be set later and win.
                properties.addAll(Arrays.asList(settings));
                for (String property : properties) {
                    // Splits at the first '=', so a value may itself contain '='. For example,
                    // "tbot.period.command=2000" sets key "tbot.period.command" to "2000". A
                    // setting without '=' gives indexOf -1 and substring throws.
                    System.setProperty(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
                }
                JobAccounts.register("chat.example", "tbot", "tbot");
                // The system properties are set before the context is built, so its configuration
                // can read them.
                ctx = new ClassPathXmlApplicationContext("tbot-context.xml");
                ctx.start();
                checker = ctx.getBean(UserActivityChecker.class);
            }

            @Override
            protected void after() {
                // ctx is still null if before() failed before the context was created. In that
                // case only the properties are cleared.
                if (ctx != null) {
                    ctx.close();
                    ctx = null;
                }
                properties.forEach(property -> System.clearProperty(property.substring(0, property.indexOf('='))));
                // Without this, the next class's run would set this run's stale entries again.
                properties.clear();
            }
        };
    }

    static String room(String clientId) {
        return clientId + "@" + MUC;
    }

    static TbotChatInvitationMessage invitation(String clientId, String app) {
        return new TbotChatInvitationMessage()
                .setChatRoomJid(room(clientId))
                .setTbotJid("tbot@chat.example")
                .setTbotPassword("tbot")
                .setCsBotName("harry")
                .setClientJid(clientId + "@chat.example/web")
                .setClientId(clientId)
                .setTenantId(TENANT)
                .setRosterJid(ROSTER)
                .setApp(app);
    }

    /** Sends the invitation on the service's topic; returns its bot once the service has one. */
    static TbotClient invite(TbotChatInvitationMessage invitation) throws InterruptedException {
        // The key is built from the client id, TENANT and the room JID. The call only returns once
        // the checker holds a bot under that key, so an invitation for another tenant would wait
        // until the assertion fails.
        ctx.getBean(TbotChatInvitationTopic.class).send(invitation);
        TBotKey key = new TBotKey(invitation.getClientId(), TENANT, invitation.getChatRoomJid());
        return await(() -> checker.getTbotClient(key), Objects::nonNull);
    }

    static XmppClientConfigBean xmppConfig() {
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

    /**
     * The first value is tested before any sleep, so a condition that already holds returns at
     * once. The assertion fails only after a false test made past the deadline, and its message
     * reports the last value seen.
     */
    static <T> T await(Supplier<T> supplier, Predicate<T> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        T value = supplier.get();
        while (!condition.test(value)) {
            assertTrue("condition not met in time, last value " + value, System.currentTimeMillis() < end);
            Thread.sleep(200);
            value = supplier.get();
        }
        return value;
    }

    /**
     * Unlike Predicate, this check may throw. awaitIn treats a throw as "no match".
     */
    interface MessageCheck {
        boolean test(Message message) throws Exception;
    }

    /** The first message of the list that passes the check (one that throws does not), waited for. */
    static Message awaitIn(List<Message> messages, MessageCheck condition) throws InterruptedException {
        // The whole list is scanned again on every poll, so the result is the earliest matching
        // message in arrival order. For example, a message with no "data" child makes a check that
        // reads that child throw, and that message is skipped.
        return await(() -> messages.stream().filter(m -> {
            try {
                return condition.test(m);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElse(null), Objects::nonNull);
    }

    static String body(Message message) {
        try {
            // A missing body, or one whose read throws, comes back as "", so string predicates
            // never see null.
            return message.getBody() == null ? "" : message.getBody();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a room message with an empty body and a child element <data type="..."/>, which is
     * the form sendData() sends.
     */
    static Message data(BareJID room, String type) throws Exception {
        Message message = XmppStanzas.createMucMessage("", room);
        Element data = ElementFactory.create("data");
        data.setAttribute("type", type);
        message.addChild(data);
        return message;
    }

    /** A room member logged in anonymously under the given nick: the client (its client id) or an agent ("agent-..."). */
    static class TestClient {
        final XmppClient xmpp = new XmppClient(xmppConfig());
        final BareJID room;
        /**
         * Copy-on-write lists, because the XMPP handlers append from client threads while awaitIn
         * streams over the same list.
         */
        final List<Message> received = new CopyOnWriteArrayList<>();
        /** Messages outside the room (private chat). */
        final List<Message> chat = new CopyOnWriteArrayList<>();

        TestClient(String clientId) {
            this(clientId, clientId);
        }

        TestClient(String clientId, String nick) {
            room = BareJID.bareJIDInstance(room(clientId));
            // Both handlers are added before connect() and joinRoom(), so messages that arrive on
            // joining are not lost.
            xmpp.addMucMessageReceivedHandler((session, message, r, n, delay) -> received.add(message));
            xmpp.addReceiveMessageHandler((session, c, message) -> chat.add(message));
            xmpp.connect();
            xmpp.joinRoom(clientId, MUC, nick);
        }

        Message awaitMessage(MessageCheck condition) throws InterruptedException {
            return awaitIn(received, condition);
        }

        void awaitBody(Predicate<String> condition) throws InterruptedException {
            awaitMessage(m -> condition.test(body(m)));
        }

        /** The session id of the bot-joined stanza. */
        String awaitJoined() throws Exception {
            // Returns the session-id attribute of the first stanza whose data type is
            // "bot-joined". Messages without a data element throw inside the check and are passed
            // over.
            return awaitMessage(m -> "bot-joined".equals(m.getFirstChild("data").getAttribute("type"))).getFirstChild("data").getAttribute("session-id");
        }

        Message send(String body) throws Exception {
            Message message = XmppStanzas.createMucMessage(body, room);
            xmpp.sendRoomMessage(room, message);
            return message;
        }

        void sendData(String type) throws Exception {
            xmpp.sendRoomMessage(room, data(room, type));
        }

        void leave() {
            xmpp.disconnect();
        }
    }
}
