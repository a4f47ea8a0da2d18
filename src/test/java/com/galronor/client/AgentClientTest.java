/*
 * Registers an agent account, starts AgentClient through runAgentClient and online, then has a
 * separate bot client join a fresh room and invite an agent from the department roster. The bot
 * queues offer statuses and occupant join and leave events. The test expects, in order: the offer
 * accepted, the agent joining under its nickname, and, after a kick message in the room, the agent
 * leaving.
 */
package com.galronor.client;

import static org.junit.Assert.assertEquals;

import com.galronor.JobAccounts;
import com.mimetro.touch.tbot.message.KickAgentMessage;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * T5: AgentClient as its main runs it accepts the offer the bot's inviteAgent makes, joins the room, and leaves
 * it when the bot sends a kick.
 */
public class AgentClientTest {

    private static final String DOMAIN = "jabber.dev.example";

    @Test
    public void agentAcceptsJoinsAndLeavesOnKick() throws Exception {
        // register ignores a conflict, so a rerun against the same server reuses this account.
        JobAccounts.register(DOMAIN, "ffc7e3a6623f18612aee24fe8ec25930", JobAccounts.PASSWORD);
        AgentClient agent = new AgentClient();
        agent.runAgentClient();
        agent.online();

        XmppClient bot = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, 30000);
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        BlockingQueue<String> occupants = new LinkedBlockingQueue<>();
        // All handlers go on before connect, so no status or occupant event caused by the offer is
        // missed.
        bot.addAgentOfferStatusReceivedHandler((sessionObject, offerId, agentJid, status) -> statuses.add(offerId + " " + status));
        bot.addOccupantJoinedRoomHandler((sessionObject, room, occupant, nickname) -> occupants.add("joined " + nickname));
        bot.addOccupantLeftTheRoomHandler((sessionObject, room, occupant) -> {
            try {
                occupants.add("left " + occupant.getNickname());
            } catch (XMLException e) {
                throw new IllegalStateException(e);
            }
        });
        bot.connect();
        String roomName = "t5-" + UUID.randomUUID();
        BareJID room = BareJID.bareJIDInstance(roomName + "@muc." + DOMAIN);
        bot.joinRoom(roomName, "muc." + DOMAIN, "client-t5");
        // The returned id must be the one carried by the first status the bot receives.
        String offerId = bot.inviteAgent(BareJID.bareJIDInstance("agents@department." + DOMAIN), null, bot.getLoginJid(),
                room, "client-t5", "session-t5", null);

        assertEquals(offerId + " accepted", statuses.poll(10, TimeUnit.SECONDS));
        // The nickname is chosen by AgentClient, not by this test.
        assertEquals("joined agent-32423423", occupants.poll(10, TimeUnit.SECONDS));
        // The kick is a room message built for this room. The agent's leaving is the only effect
        // the test checks.
        bot.sendRoomMessage(room, KickAgentMessage.createKickAgentMessage("You are removed", room));
        assertEquals("left agent-32423423", occupants.poll(10, TimeUnit.SECONDS));
        agent.disconnect();
        bot.disconnect();
    }
}
