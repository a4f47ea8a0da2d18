package com.mimetro.touch.tbot;

import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.component.kafka.topic.impl.TbotChatInvitationTopic;
import com.mimetro.touch.persistence.cassandra.repository.ChatEventRepository;
import com.mimetro.touch.persistence.model.BusinessHourEntity;
import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;
import com.mimetro.touch.persistence.repository.BusinessHoursRepository;
import com.mimetro.touch.persistence.repository.ChatInvitesHistoryRepository;
import com.mimetro.touch.persistence.repository.TenantConfigRepository;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.exception.TafCommandProcessorException;
import com.mimetro.touch.tbot.message.KickAgentMessage;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.UserActivityChecker;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Objects;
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
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J6, agents, in the service as TbotApplication starts it (tbot-context.xml), against the hosts of
 * stubs/hosts.sh: the seeded tenant "tenant1", its roster itsupport@department.chat.example at the
 * agent-manager stand-in, and its SQL agent agent2@chat.example (password "agent", sql/data.sql)
 * as the agent. The TAF flow stand-in invites an agent when the client's text names one.
 */
public class AgentJobTest {

    private static final String TENANT = "tenant1";
    private static final String MUC = "muc.chat.example";
    private static final String ROSTER = "itsupport@department.chat.example";
    private static final long WAIT_MS = 30000;

    private static ClassPathXmlApplicationContext ctx;
    private static UserActivityChecker checker;

    @BeforeClass
    public static void startService() throws Exception {
        System.setProperty("kafka.topics.prefix", "test-" + UUID.randomUUID());
        for (String[] account : new String[][] {{"tbot", "tbot"}, {"agent2", "agent"}}) {
            try {
                new XmppClient(xmppConfig()).register(account[0], account[1], null);
            } catch (Exception e) {
                // already registered
            }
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
    }

    /**
     * J6: the client asks for an agent, the agent accepts and joins (invites history JOINED), talks
     * to the client, sends a touch card, then closes the session: it is kicked, leaves, and the
     * bot's flow has the chat back.
     */
    @Test
    public void agentInvitedJoinsTalksAndClosesSession() throws Exception {
        String clientId = "j6-" + UUID.randomUUID();
        TestAgent agent = new TestAgent(room(clientId));
        TestClient client = null;
        try {
            TbotClient bot = inviteBot(clientId, ROSTER);
            client = new TestClient(clientId);
            String sessionId = client.awaitSessionId();

            client.send("I would like to talk to an agent");
            client.awaitMessage(m -> "Agent Bob Brown has joined the conversation".equals(m.getBody()));
            assertTrue(bot.isAgentReady4Answer());
            ChatInvitesHistoryRepository invites = ctx.getBean(ChatInvitesHistoryRepository.class);
            assertNotNull(invites.findBySessionIdAndAgentNicknameAndStatus(sessionId, "agent2", InvitationStatus.JOINED));

            agent.send(XmppStanzas.createMucMessage("Hello, I am Bob", agent.room));
            client.awaitMessage(m -> "Hello, I am Bob".equals(m.getBody()) && m.getFrom().getResource().equals(TestAgent.NICK));
            TouchCardMessage card = TouchCardMessage.createTouchCardMessage("", agent.room);
            card.setTCardName("faq-card");
            card.setTcardData("{\"title\":\"FAQ\"}");
            agent.send(card);
            ChatEventRepository events = ctx.getBean(ChatEventRepository.class);
            await(() -> StreamSupport.stream(events.findBySessionIdAndTimeRange(sessionId, 0, 0).spliterator(), false)
                    .anyMatch(e -> "AGENT_TCARD_MESSAGE".equals(e.getName())), found -> found);

            agent.presence(Presence.Show.away);
            await(() -> StreamSupport.stream(events.findBySessionIdAndTimeRange(sessionId, 0, 0).spliterator(), false)
                    .anyMatch(e -> "AGENT_PRESENCE_CHANGED".equals(e.getName())), found -> found);
            await(bot::isAgentReady4Answer, ready -> !ready);
            agent.presence(Presence.Show.chat);
            await(bot::isAgentReady4Answer, ready -> ready);

            agent.send(data(agent.room, "agent-close-session"));
            client.awaitMessage(m -> "Agent Bob Brown has left the conversation".equals(m.getBody()));
            client.awaitMessage(m -> "I am back. Is there anything else I can do for you?".equals(m.getBody()));
            assertNotNull(await(() -> invites.findBySessionIdAndAgentNicknameAndStatus(sessionId, "agent2", InvitationStatus.LEFT), Objects::nonNull));
        } finally {
            agent.disconnect();
            if (client != null) {
                client.leave();
            }
        }
    }

    /** Outside the tenant's business hours (today's range made empty) no agent is invited: the flow answers. */
    @Test
    public void outsideBusinessHoursTheFlowAnswers() throws Exception {
        String clientId = "j6b-" + UUID.randomUUID();
        TbotClient bot = inviteBot(clientId, ROSTER);
        TestClient client = new TestClient(clientId);
        BusinessHoursRepository hours = ctx.getBean(BusinessHoursRepository.class);
        // the tenant's time zone is GMT+0 (sql/data.sql)
        BusinessHourEntity today = hours.findAllByTenantIdAndDayOfWeek(TENANT, LocalDate.now(ZoneOffset.UTC).getDayOfWeek()).get(0);
        LocalTime end = today.getEndWorkTime();
        try {
            client.awaitSessionId();
            today.setEndWorkTime(today.getStartWorkTime());
            hours.save(today);
            client.send("agent");
            client.awaitMessage(m -> "Our agents are out of office now. Please come back during business hours.".equals(m.getBody()));
            assertNull(bot.getAgentOfferId());
        } finally {
            today.setEndWorkTime(end);
            hours.save(today);
            client.leave();
        }
    }

    /** A cancelled invitation withdraws the offer; a cancel the agent manager refuses is an error. */
    @Test
    public void cancelledInvitationCancelsTheOffer() throws Exception {
        String clientId = "j6c-" + UUID.randomUUID();
        TbotClient bot = inviteBot(clientId, ROSTER);
        TestClient client = new TestClient(clientId);
        try {
            client.awaitSessionId();
            client.send("agent");
            client.awaitMessage(m -> "Please wait a moment, I am looking for an agent.".equals(m.getBody()));
            String offerId = await(bot::getAgentOfferId, Objects::nonNull);
            client.send("cancel");
            client.awaitMessage(m -> "I have cancelled the request for an agent.".equals(m.getBody()));
            assertEquals(offerId, bot.getAgentOfferId());
            try {
                bot.processTafCommand(CommandType.CANCEL_AGENT_INVITATION, new ObjectMapper().createObjectNode());
                fail("the offer was cancelled already");
            } catch (TafCommandProcessorException expected) {
                // the agent manager answers canceled="false"
            }
        } finally {
            client.leave();
        }
    }

    /**
     * An offer nobody takes times out at the agent manager (roster timeout@department.labs.example:
     * no agents, client time-out 2 s); the bot tells ChatScript, which tells the client.
     */
    @Test
    public void offerTimedOutIsToldToTheClient() throws Exception {
        String clientId = "j6t-" + UUID.randomUUID();
        TbotClient bot = inviteBot(clientId, "timeout@department.labs.example");
        TestClient client = new TestClient(clientId);
        try {
            client.awaitSessionId();
            client.send("/mode:CS");
            await(bot::getTbotMode, mode -> mode == com.mimetro.touch.tbot.xmpp.TbotMode.CS);
            bot.processTafCommand(CommandType.INVITE_AGENT, new ObjectMapper().createObjectNode());
            assertNotNull(bot.getAgentOfferId());
            client.awaitMessage(m -> m.getBody() != null && m.getBody().startsWith("All our agents are busy right now."));
        } finally {
            client.leave();
        }
    }

    /**
     * The agent inactivity check (tenant maximum set to 2 s for this bot) kicks the agent and
     * offers the chat again, to any agent but that one.
     */
    @Test
    public void inactiveAgentIsKickedAndChatOfferedToAnother() throws Exception {
        String clientId = "j6i-" + UUID.randomUUID();
        TenantConfigRepository configs = ctx.getBean(TenantConfigRepository.class);
        TenantConfigEntity config = configs.findByTenantId(TENANT);
        Integer maxSec = config.getAgentInactivityTimeoutMaxSec();
        TbotClient bot;
        config.setAgentInactivityTimeoutMaxSec(2);
        configs.save(config);
        try {
            bot = inviteBot(clientId, ROSTER);
        } finally {
            config.setAgentInactivityTimeoutMaxSec(maxSec);
            configs.save(config);
        }
        TestAgent agent = new TestAgent(room(clientId));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitSessionId();
            client.send("agent");
            client.awaitMessage(m -> "Agent Bob Brown has joined the conversation".equals(m.getBody()));
            String firstOffer = agent.offers.get(0);

            bot.schedulePendingAgentInactivity(bot.getRoom(), TestAgent.NICK);
            client.awaitMessage(m -> "Agent Bob Brown has left the conversation".equals(m.getBody()));
            String nextOffer = await(bot::getAgentOfferId, id -> id != null && !id.equals(firstOffer));
            Thread.sleep(3000);
            assertEquals(1, agent.offers.size());
            assertNotEquals(firstOffer, nextOffer);
            bot.processTafCommand(CommandType.CANCEL_AGENT_INVITATION, new ObjectMapper().createObjectNode());
        } finally {
            agent.disconnect();
            client.leave();
        }
    }

    private static String room(String clientId) {
        return clientId + "@" + MUC;
    }

    private static TbotClient inviteBot(String clientId, String rosterJid) throws InterruptedException {
        ctx.getBean(TbotChatInvitationTopic.class).send(new TbotChatInvitationMessage()
                .setChatRoomJid(room(clientId))
                .setTbotJid("tbot@chat.example")
                .setTbotPassword("tbot")
                .setCsBotName("harry")
                .setClientJid(clientId + "@chat.example/web")
                .setClientId(clientId)
                .setTenantId(TENANT)
                .setRosterJid(rosterJid)
                .setApp("WEB"));
        // the first invitation of a run waits for the consumer to join its group
        long end = System.currentTimeMillis() + 2 * WAIT_MS;
        TbotClient bot;
        while ((bot = checker.getTbotClient(new TBotKey(clientId, TENANT, room(clientId)))) == null) {
            assertTrue("no bot for " + clientId, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        return bot;
    }

    private static Message data(BareJID room, String type) throws Exception {
        Message message = XmppStanzas.createMucMessage("", room);
        Element data = ElementFactory.create("data");
        data.setAttribute("type", type);
        message.addChild(data);
        return message;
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

    /**
     * agent2@chat.example as the agent app would act: available on the roster, accepts the offers
     * for its room (others it rejects), joins as agent-agent2, and on a kick message leaves the
     * room and tells the agent manager it left the chat.
     */
    private static class TestAgent {
        static final String NICK = "agent-agent2";
        private final XmppClient xmpp = new XmppClient(xmppConfig(), "agent2@chat.example", "test-" + UUID.randomUUID(), "agent");
        private final BareJID roster = BareJID.bareJIDInstance(ROSTER);
        private final BareJID room;
        final List<String> offers = new CopyOnWriteArrayList<>();
        private final StanzaSender sender = new StanzaSender();

        TestAgent(String roomJid) {
            room = BareJID.bareJIDInstance(roomJid);
            xmpp.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (session, offer) -> {
                boolean mine = room.toString().equals(offer.getRoomJid());
                xmpp.agentAcceptOffer(roster, mine ? OfferAction.ACCEPT : OfferAction.REJECT, offer.getId());
                if (mine) {
                    offers.add(offer.getId());
                    xmpp.joinRoom(room.getLocalpart(), room.getDomain(), NICK);
                }
            });
            xmpp.addMucMessageReceivedHandler((session, message, r, nick, delay) -> {
                try {
                    if (KickAgentMessage.isKickAgentMessage(message)) {
                        new Thread(() -> {
                            xmpp.leaveRoom(r);
                            xmpp.agentLeaveChat(roster);
                        }).start();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            xmpp.registerModules(sender);
            xmpp.connect();
            xmpp.changeAgentPresence(roster, Presence.Show.chat, 5);
        }

        void send(Message message) {
            xmpp.sendRoomMessage(room, message);
        }

        /** To the agent manager and, as the room's occupant, to the room (a directed presence). */
        void presence(Presence.Show show) throws Exception {
            xmpp.changeAgentPresence(roster, show, 5);
            Presence presence = Presence.create();
            presence.setTo(JID.jidInstance(room, NICK));
            Element element = ElementFactory.create("show");
            element.setValue(show.name());
            presence.addChild(element);
            sender.send(presence);
        }

        void disconnect() {
            xmpp.disconnect();
        }
    }

    /** Sends a stanza as it is; XmppClient has no call for a directed presence. */
    private static class StanzaSender extends AbstractStanzaModule<Stanza> {
        @Override
        public void process(Stanza stanza) {
        }

        @Override
        public Criteria getCriteria() {
            return null;
        }

        @Override
        public String[] getFeatures() {
            return null;
        }

        void send(Stanza stanza) throws JaxmppException {
            write(stanza);
        }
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

        String awaitSessionId() throws Exception {
            Message joined = awaitMessage(m -> m.getFirstChild("data") != null && "bot-joined".equals(m.getFirstChild("data").getAttribute("type")));
            // the flow's first messages follow the bot-joined stanza
            awaitMessage(m -> "How can I help you?".equals(m.getBody()));
            return joined.getFirstChild("data").getAttribute("session-id");
        }

        Message awaitMessage(MessageCheck condition) throws InterruptedException {
            return await(() -> received.stream().filter(m -> {
                try {
                    return condition.test(m);
                } catch (Exception e) {
                    return false;
                }
            }).findFirst().orElse(null), Objects::nonNull);
        }

        void send(String body) {
            xmpp.sendRoomMessage(room, body);
        }

        void leave() {
            xmpp.disconnect();
        }
    }
}
