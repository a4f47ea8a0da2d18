/*
 * Three clients share one room and department roster. An admin assigns an agent account to the
 * department "t10" with the label "itsp". The agent logs in and goes available on that roster. A
 * bot joins a fresh room and invites the roster's agent with that same label, and the agent's
 * handler must receive an offer carrying it. The admin then joins the room and types a line, which
 * the bot's queue must report prefixed with the admin's nickname.
 */
package com.galronor.offer;

import static org.junit.Assert.assertEquals;

import com.galronor.JobAccounts;
import com.galronor.modules.AgentOfferModule;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * T10: TestRun's steps with a roster of its own: the roster's admin assigns an agent to the department, so an
 * invitation for that department reaches the agent; then a line the admin types goes to the room.
 */
public class TestRunTest {

    private static final String DOMAIN = "labs.example";
    /**
     * A fixed roster JID, so this test's department assignment stays separate from the other
     * tests' rosters.
     */
    private static final BareJID ROSTER = BareJID.bareJIDInstance("t10@department.labs.example");

    @Test
    public void assignedAgentGetsTheDepartmentsOfferAndLinesReachTheRoom() throws Exception {
        JobAccounts.register(DOMAIN, "t10admin", JobAccounts.PASSWORD);
        JobAccounts.register(DOMAIN, "t10agent", JobAccounts.PASSWORD);
        XmppClient admin = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, "t10admin@" + DOMAIN, "console", JobAccounts.PASSWORD, 30000, null);
        admin.connect();
        // Maps each account's bare JID to the set of labels it gets in this department; here one
        // agent with the single label "itsp".
        admin.assignAccountsToDepartment(ROSTER, ImmutableMap.of("t10agent@" + DOMAIN, Sets.newHashSet("itsp")));

        XmppClient agent = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, "t10agent@" + DOMAIN, "console", JobAccounts.PASSWORD, 30000, null);
        BlockingQueue<String> offers = new LinkedBlockingQueue<>();
        // This handler queues the offer's department rather than its id, so the check below sees
        // the label that the invite carried.
        agent.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> offers.add(offer.getDepartment()));
        agent.connect();
        agent.changeAgentPresence(ROSTER, Presence.Show.chat, 5);
        XmppClient bot = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, 30000);
        // The queue is taken before the bot connects, so no line is missed; the final check
        // expects its entries in the form "nickname: text".
        BlockingQueue<String> said = JobAccounts.said(bot);
        bot.connect();
        String roomName = "t10-" + UUID.randomUUID();
        BareJID room = BareJID.bareJIDInstance(roomName + "@muc." + DOMAIN);
        // The bot joins the room before inviting, so it is already present when the admin's line
        // arrives.
        bot.joinRoom(roomName, "muc." + DOMAIN, "bot-t10");
        // The last argument must match the label given in the assignment for the offer to carry
        // "itsp".
        bot.inviteAgent(ROSTER, null, bot.getLoginJid(), room, "client-t10", "session-t10", "itsp");
        assertEquals("itsp", offers.poll(10, TimeUnit.SECONDS));

        // The admin joins with the client name used in the invite, "client-t10", and that nickname
        // is the prefix of the line the bot reports.
        admin.joinRoom(roomName, "muc." + DOMAIN, "client-t10");
        admin.sendRoomMessage(room, "typed line");
        assertEquals("client-t10: typed line", said.poll(10, TimeUnit.SECONDS));
        agent.disconnect();
        admin.disconnect();
        bot.disconnect();
    }
}
