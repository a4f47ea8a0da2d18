/*
 * Emulates a chat agent over XMPP, for manual runs or for TestFlow. runAgentClient logs in to a
 * local server with a fixed account and registers handlers. An incoming offer is accepted at the
 * agent department, and its room is remembered and joined. Offer statuses are printed, and a kick
 * message makes the agent leave. runAgentClient must run before online, away, leave or disconnect,
 * because it sets the client field they all use. The two static builders return agent-manager IQ
 * stanzas and use no instance state.
 */
package com.galronor.client;

import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.message.KickAgentMessage;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xml.utils.XmlBuilder;
import com.mimetro.touch.xmpp.TigaseClientXmlDomBuilder;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.UUID;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/*
    The following client can be used in test case as XMPP client which emulates the Agent behaviour
    It can login to Agent department, accept offers, join room and accept kick message
    It can be run in separate java applications and can accept offers when they come to agent department
 */
public class AgentClient {

    private XmppClient client;
    /**
     * Static and overwritten by each accepted offer. The kick handler leaves the room the kick
     * came from.
     */
    static BareJID roomJID = null;

    public static void main(String[] args) throws Exception {
        AgentClient client = new AgentClient();
        client.runAgentClient();
        // the agent manager offers chats only to agents that told the roster they are available
        client.online();
    }

    public void runAgentClient() throws Exception{
        client = login();
        client.addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> {
            System.out.println("Received offer with id " + offer.getId() + " from roster " + offer.getRosterJid());
            System.out.println("Offer client id " + offer.getClientId());
            System.out.println("Offer session id " + offer.getSessionId());
            // The offer is accepted before the room is joined. The department JID here is the same
            // one that online and away send presence to.
            client.agentAcceptOffer(BareJID.bareJIDInstance("agents@department.jabber.dev.example"), OfferAction.ACCEPT, offer.getId());
            System.out.println("Accepted offer ");
            BareJID roomJid = BareJID.bareJIDInstance(offer.getRoomJid());
            roomJID = roomJid;
            System.out.println("Joining to room " + roomJid);
            // This nickname must match the one used by the kick handler and leave, since their
            // unavailable presence is addressed to that occupant.
            client.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), "agent-32423423");
        });
        client.addAgentOfferStatusReceivedHandler((sessionObject, offerId, agentJid, status) -> {
            System.out.println("--------------------------------------------------------------");
            System.out.println("Offer(id=" + offerId + ") status received from " + agentJid + " with status " + status);
            System.out.println("--------------------------------------------------------------");
        });

        client.addMucYouJoinedHandler((sessionObject, room, asNickname) -> {});

        // Room messages other than kicks are ignored. An XMLException from the kick check is
        // printed, so it never escapes the handler.
        client.addMucMessageReceivedHandler((sessionObject, message, room, nickname, timestamp) -> {
            try {
                if (KickAgentMessage.isKickAgentMessage(message)) {
                    client.sendUserUnavailablePresence(room.getRoomJid(), "agent-32423423");
                }
            } catch (XMLException e) {
                e.printStackTrace();
            }
        });
    }

    public void leave(String room) {
        System.out.println("Leave");
        client.sendUserUnavailablePresence(BareJID.bareJIDInstance(room), "agent-32423423");
    }

    /**
     * Marks the agent away at the department. online sends the same presence with show chat
     * instead.
     */
    public void away() {
        client.changeAgentPresence(BareJID.bareJIDInstance("agents@department.jabber.dev.example"), Presence.Show.away, 5);
    }

    public void online() {
        client.changeAgentPresence(BareJID.bareJIDInstance("agents@department.jabber.dev.example"), Presence.Show.chat, 5);
    }

    /**
     * Skips the call when the connection is already disconnected, so calls after the first do
     * nothing more.
     */
    public void disconnect() {
        if (!client.getConnectionState().equals(Connector.State.disconnected)) {
            client.disconnect();
        }
    }

     /**
      * Builds an iq of type get to the agent department with a long-term-offer-list child in the
      * agent-manager namespace, prints its XML and returns it. The iq id and the id attribute set
      * after the child is pushed come from two separate random UUIDs, so every call yields a
      * distinct stanza. from must not be null, since its string form is used for the from
      * attribute.
      */
     public static IQ createCancelOfferStanza(JID from) throws JaxmppException {
        final Map<String, String> xmppAttributes = ImmutableMap.of(
                "to", "agents@department.jabber.dev.example",
                "from", from.toString(),
                "type", "get",
                "id", UUID.randomUUID().toString());
        final Map<String, String> attributes = ImmutableMap.of(
                "xmlns", "mimetro:touch:agent-manager");


        XmlBuilder<Element> xmlBuilder = new XmlBuilder<>(new TigaseClientXmlDomBuilder());

        xmlBuilder.createAndPush("iq", xmppAttributes).
                createChildAndPush("long-term-offer-list", attributes).
                setAttribute("id", UUID.randomUUID().toString());

        Element rootElement = xmlBuilder.getRootElement();
        System.out.println(rootElement.getAsString());
        // The cast relies on the root element built above being an iq.
        return (IQ) IQ.create(rootElement);
    }

    /**
     * Builds the same kind of stanza as createCancelOfferStanza, but its child is
     * long-term-offer-accept with an offer-id element holding a fixed value. Every stanza built
     * here therefore names the same offer, whatever the caller's state.
     */
    public static IQ createAccept (JID from) throws JaxmppException {
        final Map<String, String> xmppAttributes = ImmutableMap.of(
                "to", "agents@department.jabber.dev.example",
                "from", from.toString(),
                "type", "get",
                "id", UUID.randomUUID().toString());
        final Map<String, String> attributes = ImmutableMap.of(
                "xmlns", "mimetro:touch:agent-manager");


        XmlBuilder<Element> xmlBuilder = new XmlBuilder<Element>(new TigaseClientXmlDomBuilder());

        xmlBuilder.
                createAndPush("iq", xmppAttributes).
                createChildAndPush("long-term-offer-accept", attributes).
                createChild("offer-id", "b758bc87-3eeb-4a7f-862f-60b82798c2e0", null).
                setAttribute("id", UUID.randomUUID().toString());

        Element rootElement = xmlBuilder.getRootElement();
        System.out.println(rootElement.getAsString());
        return (IQ) IQ.create(rootElement);
    }
    /**
     * Connects to a server on the local machine with a fixed account and the "web" argument. It
     * passes null where the load tests pass a shared executor. The bean asks for 5 connect retries
     * 2000 ms apart, and any exception from construction or connect propagates to runAgentClient's
     * caller.
     */
    private static XmppClient login() throws Exception{
        XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
        xmppClientConfigBean.setHost("127.0.0.1");
        xmppClientConfigBean.setPort(5222);
        xmppClientConfigBean.setXmppDomain("jabber.dev.example");
        xmppClientConfigBean.setReconnectInterval(30000);
        xmppClientConfigBean.setConnectRetryCount(5);
        xmppClientConfigBean.setConnectRetrySleepTimeMs(2000);

        XmppClient client = new XmppClient(xmppClientConfigBean, "ff80808158f7dede0158f849cf330041@jabber.dev.example", "web", "<password>", null);
        client.connect();
        System.out.println("Connected to XMPP server");
        return client;
    }
}
