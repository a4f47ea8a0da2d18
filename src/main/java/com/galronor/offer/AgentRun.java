/*
 * Console driver for the agent side of the offer flow: it logs in, announces the agent as
 * available to a department, accepts every offer it is sent, joins the offered room and greets the
 * room once the join succeeds. The offer handler stores the room in the shared roomJID field,
 * which the main thread reads after the first ENTER to post an away presence into that room. The
 * later ENTER prompts only block until input before the program ends.
 */
package com.galronor.offer;

import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.OfferStatus;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class AgentRun {

    /**
     * Set inside the offer callback and read by main, so volatile makes the write visible across
     * threads; it holds the room of the most recently accepted offer, or null if none.
     */
    static volatile BareJID roomJID = null;

    public static void main(String[] args) throws Exception {

        XmppClient client = login();
        client.addStanzaReceivedHandler();

        System.out.println("Sending agent presence");
        client.changeAgentPresence(BareJID.bareJIDInstance("itsupport@department.chat.example"), Presence.Show.chat, 5);

        System.out.println("Agent presence updated. Waiting for chatroom invitation.");

        client.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> {
            System.out.println("Received offer with id " + offer.getId() + " from roster " + offer.getRosterJid());
            System.out.println("Offer client id " + offer.getClientId());
            System.out.println("Offer session id " + offer.getSessionId());

            // The reply carries the offer id and goes to the offer's roster JID, so the agent
            // manager can match the acceptance to its offer; the returned status is only printed.
            OfferStatus status = client.respondToAgentOffer(BareJID.bareJIDInstance(offer.getRosterJid()), OfferAction.ACCEPT, offer.getId());
            System.out.println("Accepted offer with status " + status);

            BareJID roomJid = BareJID.bareJIDInstance(offer.getRoomJid());
            roomJID = roomJid;
            System.out.println("Joining to room " + roomJid);
            client.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), "agent-32423423");
        });

        client.addAgentOfferStatusReceivedHandler((sessionObject, offerId, agentJid, status) -> {
            System.out.println("--------------------------------------------------------------");
            System.out.println("Offer(id=" + offerId + ") status received from " + agentJid + " with status " + status);
            System.out.println("--------------------------------------------------------------");
        });

        client.addMucYouJoinedHandler((sessionObject, room, asNickname) -> {
            System.out.println("Agent joined into the room " + room + " successfully!");
            client.sendRoomMessage(room.getRoomJid(), "Hey! I am agent. How can I help you?");
        });

        System.out.println("Press ENTER to change Presence to AWAY");
        System.in.read();

        // roomJID is only non-null if an offer was handled before ENTER was pressed; without it
        // there is no room to post to.
        if (roomJID != null) {
            Presence presenceStanza = XmppStanzas.createPresenceStanza(roomJID, client.getLoginJid(), Presence.Show.away);

            // The presence is serialized to XML and sent as the text of a room message, not as a
            // presence stanza.
            client.sendRoomMessage(roomJID,presenceStanza.getAsString());
        }

        System.out.println("Press ENTER to change Presence to ONLINE");
        System.in.read();

        System.out.println("Press ENTER to exit");
        System.in.read();
        System.out.println("Terminated!");
    }

    private static XmppClient login() throws Exception {
        XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
        xmppClientConfigBean.setHost("localhost");
        xmppClientConfigBean.setPort(5222);
        xmppClientConfigBean.setXmppDomain("chat.example");
        xmppClientConfigBean.setReconnectInterval(30000);
        xmppClientConfigBean.setConnectRetryCount(5);
        xmppClientConfigBean.setConnectRetrySleepTimeMs(2000L);
        XmppClient client = new XmppClient(xmppClientConfigBean, "agent@chat.example", "console", "<password>", null);
        client.connect();
        System.out.println("Connected to XMPP server");
        return client;
    }
}
