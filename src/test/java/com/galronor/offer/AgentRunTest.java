/*
 * Two clients on the same server play both sides of an offer. The agent registers its handlers
 * first. On an offer it accepts through respondToAgentOffer, queues the returned status and joins
 * the offer's room; once joined, it greets the room. It then connects and sets chat presence on
 * the roster. The bot joins a fresh room and invites an agent from that roster. Each within ten
 * seconds, the test expects ACCEPTED on the agent's side, an accepted status with the offer id and
 * the agent's JID on the bot's side, and the greeting in the room.
 */
package com.galronor.offer;

import static org.junit.Assert.assertEquals;

import com.galronor.JobAccounts;
import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.OfferStatus;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * T8: AgentRun's steps for an agent of its own roster (stubs/component/agent-manager.conf): it goes chat, gets
 * the offer the bot's inviteAgent makes, accepts it, joins the room and greets; the bot sees ACCEPTED and the
 * greeting.
 */
public class AgentRunTest {

    private static final String DOMAIN = "labs.example";
    private static final BareJID ROSTER = BareJID.bareJIDInstance("t8@department.labs.example");

    @Test
    public void agentAcceptsJoinsAndGreets() throws Exception {
        JobAccounts.register(DOMAIN, "t8agent", JobAccounts.PASSWORD);
        XmppClient agent = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, "t8agent@" + DOMAIN, "console",
                JobAccounts.PASSWORD, 30000, null);
        BlockingQueue<OfferStatus> answers = new LinkedBlockingQueue<>();
        agent.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> {
            // The roster to answer is taken from the offer rather than from ROSTER, so the answer
            // goes back to the roster that sent it.
            answers.add(agent.respondToAgentOffer(BareJID.bareJIDInstance(offer.getRosterJid()), OfferAction.ACCEPT, offer.getId()));
            BareJID room = BareJID.bareJIDInstance(offer.getRoomJid());
            agent.joinRoom(room.getLocalpart(), room.getDomain(), "agent-t8");
        });
        // Greeting on the joined event rather than right after joinRoom means the message is sent
        // only once the agent is in the room.
        agent.addMucYouJoinedHandler((sessionObject, room, nickname) -> agent.sendRoomMessage(room.getRoomJid(), "How can I help you?"));
        agent.connect();
        // Presence goes out before the bot is even created, giving the agent manager time to list
        // this agent as chat on ROSTER before the invite.
        agent.changeAgentPresence(ROSTER, Presence.Show.chat, 5);

        XmppClient bot = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, 30000);
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        BlockingQueue<String> said = JobAccounts.said(bot);
        bot.addAgentOfferStatusReceivedHandler((sessionObject, offerId, agentJid, status) -> statuses.add(offerId + " " + agentJid + " " + status));
        bot.connect();
        String roomName = "t8-" + UUID.randomUUID();
        bot.joinRoom(roomName, "muc." + DOMAIN, "client-t8");
        String offerId = bot.inviteAgent(ROSTER, null, bot.getLoginJid(), BareJID.bareJIDInstance(roomName + "@muc." + DOMAIN),
                "client-t8", "session-t8", null);

        assertEquals(OfferStatus.ACCEPTED, answers.poll(10, TimeUnit.SECONDS));
        // The status line is the offer id, the agent's bare JID and the lowercase status text,
        // joined by spaces.
        assertEquals(offerId + " t8agent@" + DOMAIN + " accepted", statuses.poll(10, TimeUnit.SECONDS));
        // The line comes from JobAccounts.said, whose format is the nickname, ": " and the body.
        assertEquals("agent-t8: How can I help you?", said.poll(10, TimeUnit.SECONDS));
        agent.disconnect();
        bot.disconnect();
    }
}
