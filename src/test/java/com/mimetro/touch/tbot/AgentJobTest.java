/*
 * Runs the agent scenarios end to end against the running tbot service. A bot is invited into a
 * client's room, the client talks through a TestClient, and a TestAgent logs in over XMPP as
 * agent2 to take offers from the agent manager. Each test builds a unique client id, waits for the
 * bot's greeting through awaitSessionId, then drives the flow with client text or direct TAF
 * commands and checks the results by polling with await on the bot's state, the invites history
 * and the chat events. Cleanup in finally blocks disconnects the agent and makes the client leave,
 * so a failed assertion does not leave occupants behind.
 */
package com.mimetro.touch.tbot;

import com.galronor.JobAccounts;
import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.persistence.cassandra.repository.ChatEventRepository;
import com.mimetro.touch.persistence.model.BusinessHourEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;
import com.mimetro.touch.persistence.repository.BusinessHoursRepository;
import com.mimetro.touch.persistence.repository.ChatInvitesHistoryRepository;
import com.mimetro.touch.tbot.ServiceJobs.TestClient;
import com.mimetro.touch.tbot.exception.TafCommandProcessorException;
import com.mimetro.touch.tbot.message.KickAgentMessage;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.xmpp.TbotClient;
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
import java.util.stream.StreamSupport;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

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

import static com.mimetro.touch.tbot.ServiceJobs.ROSTER;
import static com.mimetro.touch.tbot.ServiceJobs.TENANT;
import static com.mimetro.touch.tbot.ServiceJobs.await;
import static com.mimetro.touch.tbot.ServiceJobs.ctx;
import static com.mimetro.touch.tbot.ServiceJobs.data;
import static com.mimetro.touch.tbot.ServiceJobs.invitation;
import static com.mimetro.touch.tbot.ServiceJobs.invite;
import static com.mimetro.touch.tbot.ServiceJobs.room;
import static com.mimetro.touch.tbot.ServiceJobs.xmppConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J6, agents, in the tbot service (ServiceJobs): the tenant's roster itsupport@department.chat.example
 * at the agent-manager stand-in, and its SQL agent agent2@chat.example (password "agent",
 * sql/data.sql) as the agent. The TAF flow stand-in invites an agent when the client's text names one.
 */
public class AgentJobTest {

    /**
     * As a class rule, the resource's before and after hooks wrap all tests of the class together,
     * so they share one running service.
     */
    @ClassRule
    public static final ExternalResource service = ServiceJobs.service();

    /**
     * Runs once before any test, so the account exists when TestAgent logs in with the same name
     * and password.
     */
    @BeforeClass
    public static void registerAgent() throws Exception {
        JobAccounts.register("chat.example", "agent2", "agent");
    }

    /**
     * J6: the client asks for an agent, the agent accepts and joins (invites history JOINED), talks
     * to the client, sends a touch card, then closes the session: it is kicked, leaves, and the
     * bot's flow has the chat back.
     */
    @Test
    public void agentInvitedJoinsTalksAndClosesSession() throws Exception {
        // The random suffix gives each run its own client id and so its own room.
        String clientId = "j6-" + UUID.randomUUID();
        // The agent connects and goes available before the bot is invited, so it is already on the
        // roster when the client asks for an agent.
        TestAgent agent = new TestAgent(room(clientId));
        // Stays null if the invitation fails, so the finally block only makes an existing client
        // leave.
        TestClient client = null;
        try {
            TbotClient bot = invite(invitation(clientId, "WEB"));
            client = new TestClient(clientId);
            String sessionId = awaitSessionId(client);

            // The flow sees an agent named in this text and invites one.
            client.send("I would like to talk to an agent");
            client.awaitMessage(m -> "Agent Bob Brown has joined the conversation".equals(m.getBody()));
            assertTrue(bot.isAgentReady4Answer());
            ChatInvitesHistoryRepository invites = ctx.getBean(ChatInvitesHistoryRepository.class);
            // Looks up the invites history by session, agent nickname and status; a non-null row
            // means the invitation was recorded as JOINED.
            assertNotNull(invites.findBySessionIdAndAgentNicknameAndStatus(sessionId, "agent2", InvitationStatus.JOINED));

            agent.send(XmppStanzas.createMucMessage("Hello, I am Bob", agent.room));
            // The sender's resource must be the agent's own nick, so the client sees the text as
            // coming from the agent's occupant in the room.
            client.awaitMessage(m -> "Hello, I am Bob".equals(m.getBody()) && m.getFrom().getResource().equals(TestAgent.NICK));
            // The card starts with an empty body and is addressed to the room; its name and JSON
            // data are set before it is sent.
            TouchCardMessage card = TouchCardMessage.createTouchCardMessage("", agent.room);
            card.setTCardName("faq-card");
            card.setTcardData("{\"title\":\"FAQ\"}");
            agent.send(card);
            ChatEventRepository events = ctx.getBean(ChatEventRepository.class);
            // The predicate is the identity on the boolean, so await returns once an
            // AGENT_TCARD_MESSAGE event is stored for the session.
            await(() -> StreamSupport.stream(events.findBySessionIdAndTimeRange(sessionId, 0, 0).spliterator(), false)
                    .anyMatch(e -> "AGENT_TCARD_MESSAGE".equals(e.getName())), found -> found);

            // Going away is sent both to the agent manager and to the room; the test first waits
            // for the AGENT_PRESENCE_CHANGED event, then for the bot to stop treating the agent as
            // ready.
            agent.presence(Presence.Show.away);
            await(() -> StreamSupport.stream(events.findBySessionIdAndTimeRange(sessionId, 0, 0).spliterator(), false)
                    .anyMatch(e -> "AGENT_PRESENCE_CHANGED".equals(e.getName())), found -> found);
            await(bot::isAgentReady4Answer, ready -> !ready);
            // Switching back to chat must make the bot ready for the agent's answers again.
            agent.presence(Presence.Show.chat);
            await(bot::isAgentReady4Answer, ready -> ready);

            // The close request is a data stanza; the bot reacts by kicking the agent, whose kick
            // handler leaves the room and tells the agent manager.
            agent.send(data(agent.room, "agent-close-session"));
            client.awaitMessage(m -> "Agent Bob Brown has left the conversation".equals(m.getBody()));
            // This reply after the agent left shows the bot's own flow is answering the client
            // again.
            client.awaitMessage(m -> "I am back. Is there anything else I can do for you?".equals(m.getBody()));
            // The LEFT status is written some time after the leave, so it is polled until the row
            // exists.
            assertNotNull(await(() -> invites.findBySessionIdAndAgentNicknameAndStatus(sessionId, "agent2", InvitationStatus.LEFT), Objects::nonNull));
        } finally {
            // The agent is disconnected even when the test fails early, and before the client
            // leaves.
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
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        BusinessHoursRepository hours = ctx.getBean(BusinessHoursRepository.class);
        // the tenant's time zone is GMT+0 (sql/data.sql)
        BusinessHourEntity today = hours.findAllByTenantIdAndDayOfWeek(TENANT, LocalDate.now(ZoneOffset.UTC).getDayOfWeek()).get(0);
        // The old end time is kept so the finally block can restore it for the other tests.
        LocalTime end = today.getEndWorkTime();
        try {
            awaitSessionId(client);
            // An end equal to the start makes today's range empty, so the current time falls
            // outside it.
            today.setEndWorkTime(today.getStartWorkTime());
            hours.save(today);
            client.send("agent");
            client.awaitMessage(m -> "Our agents are out of office now. Please come back during business hours.".equals(m.getBody()));
            // No offer id on the bot means no agent offer was made.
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
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            awaitSessionId(client);
            client.send("agent");
            client.awaitMessage(m -> "Please wait a moment, I am looking for an agent.".equals(m.getBody()));
            // await hands back the offer id once the bot has one.
            String offerId = await(bot::getAgentOfferId, Objects::nonNull);
            client.send("cancel");
            client.awaitMessage(m -> "I have cancelled the request for an agent.".equals(m.getBody()));
            // Cancelling keeps the offer id on the bot; it is not cleared.
            assertEquals(offerId, bot.getAgentOfferId());
            try {
                // A second cancel of the same offer must throw TafCommandProcessorException; fail
                // runs only if the call returns normally.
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
        // The invitation points the bot at another roster, so the agent offer goes there instead
        // of to the tenant's default roster.
        TbotClient bot = invite(invitation(clientId, "WEB").setRosterJid("timeout@department.labs.example"));
        TestClient client = new TestClient(clientId);
        try {
            awaitSessionId(client);
            // The mode change is handled asynchronously, so the test waits for the bot's mode to
            // read CS before sending the command.
            client.send("/mode:CS");
            await(bot::getTbotMode, mode -> mode == com.mimetro.touch.tbot.xmpp.TbotMode.CS);
            // The INVITE_AGENT command is given to the bot directly with empty JSON; the offer id
            // is set by the time the call returns, so it is asserted without polling.
            bot.processTafCommand(CommandType.INVITE_AGENT, new ObjectMapper().createObjectNode());
            assertNotNull(bot.getAgentOfferId());
            // Only the start of the timeout reply is checked.
            client.awaitMessage(m -> m.getBody() != null && m.getBody().startsWith("All our agents are busy right now."));
        } finally {
            client.leave();
        }
    }

    /** The session id of the bot-joined stanza, once the flow's first messages that follow it are there. */
    private static String awaitSessionId(TestClient client) throws Exception {
        // awaitJoined yields the session id of the bot-joined stanza; waiting for the greeting as
        // well makes sure the flow is running before a test sends text.
        String sessionId = client.awaitJoined();
        client.awaitMessage(m -> "How can I help you?".equals(m.getBody()));
        return sessionId;
    }

    /**
     * agent2@chat.example as the agent app would act: available on the roster, accepts the offers
     * for its room (others it rejects), joins as agent-agent2, and on a kick message leaves the
     * room and tells the agent manager it left the chat.
     */
    private static class TestAgent {
        /**
         * The same nick is used to join the room, to address the directed presence and to
         * recognise the agent's messages on the client side.
         */
        static final String NICK = "agent-agent2";
        /**
         * A random resource gives each TestAgent its own full JID for the same account.
         */
        private final XmppClient xmpp = new XmppClient(xmppConfig(), "agent2@chat.example", "test-" + UUID.randomUUID(), "agent");
        private final BareJID roster = BareJID.bareJIDInstance(ROSTER);
        private final BareJID room;
        /**
         * A copy-on-write list can be added to from the offer handler and read from another thread
         * without locking.
         */
        final List<String> offers = new CopyOnWriteArrayList<>();
        /**
         * Registered with the agent's XMPP client below, so its writes go out over the agent's own
         * connection.
         */
        private final StanzaSender sender = new StanzaSender();

        TestAgent(String roomJid) {
            room = BareJID.bareJIDInstance(roomJid);
            // Handlers are added before connect, so no offer can arrive before they are in place.
            xmpp.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (session, offer) -> {
                // An offer belongs to this agent only when its room JID string equals this room's
                // bare JID exactly.
                boolean mine = room.toString().equals(offer.getRoomJid());
                // Every offer gets an answer: ACCEPT for this room, REJECT for any other.
                xmpp.agentAcceptOffer(roster, mine ? OfferAction.ACCEPT : OfferAction.REJECT, offer.getId());
                if (mine) {
                    offers.add(offer.getId());
                    // Joining uses the local part and domain of the room's bare JID with the
                    // agent's nick.
                    xmpp.joinRoom(room.getLocalpart(), room.getDomain(), NICK);
                }
            });
            xmpp.addMucMessageReceivedHandler((session, message, r, nick, delay) -> {
                try {
                    // Only kick messages are acted on; all other room messages are ignored.
                    if (KickAgentMessage.isKickAgentMessage(message)) {
                        // The room leave and the agent-manager notice run on a new thread, outside
                        // the message handler.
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
            // Presence is set right after connecting, so the agent manager can send offers to this
            // agent.
            xmpp.changeAgentPresence(roster, Presence.Show.chat, 5);
        }

        void send(Message message) {
            xmpp.sendRoomMessage(room, message);
        }

        /** To the agent manager and, as the room's occupant, to the room (a directed presence). */
        void presence(Presence.Show show) throws Exception {
            // The agent manager is told about the new show value first, then the room.
            xmpp.changeAgentPresence(roster, show, 5);
            Presence presence = Presence.create();
            // The room JID with the nick as resource is the agent's occupant address, which makes
            // this a directed presence to the room.
            presence.setTo(JID.jidInstance(room, NICK));
            Element element = ElementFactory.create("show");
            // The show child carries the enum's name, for example away or chat.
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

        /**
         * No criteria and no features are given, as the module is used only for its write.
         */
        @Override
        public Criteria getCriteria() {
            return null;
        }

        @Override
        public String[] getFeatures() {
            return null;
        }

        void send(Stanza stanza) throws JaxmppException {
            // write sends the stanza through the context of the client the module was registered
            // with.
            write(stanza);
        }
    }
}
