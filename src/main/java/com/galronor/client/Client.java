/*
 * Joins one multi-user chat room as a customer and sends it plain messages or touch-button
 * commands. runClient connects with settings from a classpath properties file and prints join
 * events. It hands every room message to the caller's handler and joins the room under the client
 * id as nickname. The send methods record whether the last thing sent was a touch-button command,
 * which handlers read to judge message order. main is an interactive run whose handler prints
 * every message.
 */
package com.galronor.client;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.google.common.io.Resources;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Utility client for XMPP chatroom connection and testing
 */
public class Client {
    private static final String ENV = "local";
    private static final String XMPP_ACCOUNT = "client@jabber.dev.example";
    private static final String PASSWORD = "<password>";
    public BareJID mucRoomJid;
    public XmppClient xmppClient;
    /**
     * Written by the send methods on the caller's thread and read by message handlers. It is true
     * only when the last successful send was a touch-button command.
     */
    private boolean usedTouchButton = false;

    public static void main(String[] args) throws Exception {
        Scanner in = new Scanner(System.in);
        System.out.print("Chatroom: ");
        String chatroom = in.nextLine();
        System.out.print("Client ID: ");
        String clientId = in.nextLine();

        // A blank answer gets a random UUID, so that run joins under a fresh nickname.
        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            System.out.println("Generated client id: " + clientId);
        }
        // Closing the scanner also closes System.in, so nothing later can read the console.
        in.close();
        Client client = new Client();

        client.runClient(chatroom, clientId, (sessionObject, message, room, nickname, timestamp) -> {
            try {
                Element e = message.getFirstChild("tcard");
                if (e != null) {
                    String name = e.getAttribute("tcard_name");
                    // This only reports the order problem: a busy navigation card arriving after a
                    // touch button prints the error line, and the message is printed either way.
                    if (client.getUsedTouchButton() && name.equals("navigation-card") && e.getAsString().contains("Sorry, all agents are busy") ) {
                        System.out.println("################ERROR, WRONG order");
                    }
                }
                    System.out.println(nickname + ": " + message.getAsString());
            } catch (XMLException e) {
                e.printStackTrace();
            }
        } );
    }

    public void runClient (String chatroom, String clientId, MucModule.MucMessageReceivedHandler handler) throws Exception {
        xmppClient = connect();
        xmppClient.addMucYouJoinedHandler((sessionObject, room, asNickname) -> {
            System.out.println("You joined into " + room + " as " + asNickname);
        });
        xmppClient.addMucMessageReceivedHandler(handler);
        // Stored before joining because both send methods address this room; calling them before
        // runClient would find it null.
        mucRoomJid = BareJID.bareJIDInstance(chatroom);

        xmppClient.joinRoom(mucRoomJid.getLocalpart(), mucRoomJid.getDomain(), clientId);
    }

    public void sendTouchButtonCommand(String message) {
        try {
            Message m = XmppStanzas.createMucMessage(message, mucRoomJid);
            // The empty tbutton_item_submit child is all that distinguishes this from a plain
            // message built the same way.
            m.addChild(ElementFactory.create("tbutton_item_submit"));
            xmppClient.sendRoomMessage(mucRoomJid, m);
            // Set only after the send returns. On JaxmppException a line is printed and the flag
            // keeps its old value.
            usedTouchButton = true;
        } catch (JaxmppException e) {
            System.out.println("Problem with sending touch command");
        }
    }

    public void sendMessage(String message) {
        try {
            Message m = XmppStanzas.createMucMessage(message, mucRoomJid);
            xmppClient.sendRoomMessage(mucRoomJid, m);
            usedTouchButton = false;
        } catch (JaxmppException e) {
            System.out.println("Problem with sending message");
        }
    }

    public boolean getUsedTouchButton() {
        return usedTouchButton;
    }

    private XmppClient connect() throws Exception {
        Properties xmppProps = new Properties();
        // With ENV "local" this reads config/xmpp-client-local.properties, and Guava throws
        // IllegalArgumentException if that resource is absent.
        xmppProps.load(new ByteArrayInputStream(Resources.toByteArray(
                Resources.getResource(String.format("config/xmpp-client-%s.properties", ENV)))));
        String xmppDomain = xmppProps.getProperty("xmpp.domain");
        String xmppHost = xmppProps.getProperty("xmpp.host");
        String xmppPort = xmppProps.getProperty("xmpp.port");
        // xmpp.reconnect.interval and xmpp.port must be present and numeric, or Integer.parseInt
        // throws NumberFormatException.
        int reconnectInterval = Integer.parseInt(xmppProps.getProperty("xmpp.reconnect.interval"));

        XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
        xmppClientConfigBean.setHost(xmppHost);
        xmppClientConfigBean.setPort(Integer.parseInt(xmppPort));
        xmppClientConfigBean.setXmppDomain(xmppDomain);
        xmppClientConfigBean.setReconnectInterval(reconnectInterval);
        xmppClientConfigBean.setConnectRetryCount(5);
        xmppClientConfigBean.setConnectRetrySleepTimeMs(2000);

        XmppClient client = new XmppClient(xmppClientConfigBean, XMPP_ACCOUNT, "web", PASSWORD, null);
        client.connect();
        return client;
    }
}
