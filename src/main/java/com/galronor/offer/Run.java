/*
 * Console probe that logs in as the agent, joins one fixed MUC room under the nickname
 * Agent-Eclipse and prints the affiliation, presence and role of each temporary occupant the
 * client records for that room. It then waits for ENTER before exiting.
 */
package com.galronor.offer;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class Run {

    private static final Logger LOG = LoggerFactory.getLogger(Run.class);

    public static void main(String[] args) throws Exception {
        XmppClient client = login();

        String roomName = "prafp7m9pm88w2n8y1dw3wnt7alks1ze";
        // The bare JID is built from the same name and service domain passed to joinRoom so that
        // getRoom looks up the room just joined.
        BareJID roomJid = BareJID.bareJIDInstance(roomName + "@muc.chat.example");
        client.joinRoom(roomName, "muc.chat.example", "Agent-Eclipse");

        Room room = client.getRoom(roomJid);
        // Prints true when no temporary occupants are recorded, in which case the loop below
        // prints nothing.
        System.out.println(room.getTempOccupants().isEmpty());

        room.getTempOccupants().values().forEach(occupant -> {
            System.out.println("getAffiliation: " + occupant.getAffiliation().toString());
            System.out.println("getPresence: " + occupant.getPresence().toString());
            System.out.println("getRole: " + occupant.getRole().toString());
        });

        System.out.println("Press ENTER to exit");
        System.in.read();
        System.out.println("Terminated!");
    }

    private static XmppClient login() throws Exception {
        // Same settings as the other consoles: localhost port 5222, domain chat.example, up to 5
        // connect retries 2000 ms apart.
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

    /**
     * Builds a groupchat message from the agent's console resource to the test3 room that carries
     * only a chat-state composing element, which signals typing without any body text.
     */
    private static Message createStatus() throws JaxmppException {
        Message message = Stanza.createMessage();
        message.setType(StanzaType.groupchat);
        message.setXMLNS("jabber:client");
        message.setFrom(JID.jidInstance("agent@chat.example/console"));
        message.setTo(JID.jidInstance("test3@muc.chat.example"));

        Element e = ElementFactory.create("composing");
        e.setXMLNS("http://jabber.org/protocol/chatstates");
        message.addChild(e);

        return message;
    }
}
