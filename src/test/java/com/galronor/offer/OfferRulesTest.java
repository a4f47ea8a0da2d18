/*
 * Checks against a running XMPP server that a cancelled offer is revoked. An agent account is
 * registered and logs in, and it announces itself on a department roster. An anonymous bot client
 * then invites that roster's agent into a fresh room. The agent's two handlers push into queues
 * that the test polls with a timeout. Handlers are added before connect so that nothing arriving
 * right after login is missed, and presence is announced before the invite is sent.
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
 * The offer rules as XmppClient and its offer modules handle them against the agent manager: a cancelled
 * offer is revoked for the agent holding it, whose accept then answers REVOKED, and it cannot be cancelled
 * twice. (An offer nobody takes timing out: AgentJobTest.)
 */
public class OfferRulesTest {

    private static final String DOMAIN = "labs.example";

    private static BareJID room(String prefix) {
        return BareJID.bareJIDInstance(prefix + "-" + UUID.randomUUID() + "@muc." + DOMAIN);
    }

    @Test
    public void cancelledOfferIsRevoked() throws Exception {
        // The offer and both cancels are all addressed to this department roster JID.
        BareJID roster = BareJID.bareJIDInstance("cancel@department." + DOMAIN);
        JobAccounts.register(DOMAIN, "cancelagent", JobAccounts.PASSWORD);
        XmppClient agent = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, "cancelagent@" + DOMAIN, "console",
                JobAccounts.PASSWORD, 30000, null);
        BlockingQueue<String> offers = new LinkedBlockingQueue<>();
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        // The cast fixes which handler interface the lambda implements.
        agent.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> offers.add(offer.getId()));
        // Each status is queued as "<offerId> <status>", so the later check compares against text
        // such as "<id> revoked".
        agent.addAgentOfferStatusReceivedHandler((sessionObject, offerId, agentJid, status) -> statuses.add(offerId + " " + status));
        agent.connect();
        agent.changeAgentPresence(roster, Presence.Show.chat, 5);
        // This constructor takes no account; the bot's own JID is read with getLoginJid once it is
        // connected.
        XmppClient bot = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, 30000);
        bot.connect();

        String offerId = bot.inviteAgent(roster, null, bot.getLoginJid(), room("cancel"), "client-c", "session-c", null);
        // poll gives null after 10 seconds with no offer, so the assertion fails instead of the
        // test hanging.
        assertEquals(offerId, offers.poll(10, TimeUnit.SECONDS));
        // The answer comes back as a string: "true" for the first cancel of a live offer.
        assertEquals("true", bot.cancelAgentOffer(roster, offerId));

        assertEquals(offerId + " revoked", statuses.poll(10, TimeUnit.SECONDS));
        // The agent still holds the offer id, but accepting it after the cancel yields REVOKED.
        assertEquals(OfferStatus.REVOKED, agent.respondToAgentOffer(roster, OfferAction.ACCEPT, offerId));
        // The same offer id cannot be cancelled a second time, so the answer is now "false".
        assertEquals("false", bot.cancelAgentOffer(roster, offerId));
        agent.disconnect();
        bot.disconnect();
    }
}
