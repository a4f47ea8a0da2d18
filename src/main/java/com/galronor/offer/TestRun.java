/*
 * Console client that logs in as agent1, assigns two agent accounts to a department, then joins a
 * room named on standard input and relays typed lines into it while printing every room message it
 * receives.
 */
package com.galronor.offer;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Scanner;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.XMLException;

public class TestRun {

    public static void main(String[] args) throws Exception {
        final XmppClient client = login();

        BareJID rosterJid = BareJID.bareJIDInstance("demo@department.chat.example");

        System.out.println("Success!");

        for (int i = 4; i <= 5; i++) {
            client.assignAccountsToDepartment(rosterJid, ImmutableMap.of(String.format("agent%d@company.example", i), Sets.newHashSet("itsp")));
        }

        System.out.println("Success!");

        Scanner in = new Scanner(System.in);
        System.out.print("Client id: ");
        String clientId = in.nextLine();

        System.out.print("Room JID: ");
        String roomJid = in.nextLine();

        client.addMucMessageReceivedHandler((sessionObject, mucMessage, room, nickname, timestamp) -> {
            try {
                // getAsString can throw XMLException, which the handler prints instead of letting
                // it escape the callback.
                System.out.println("MUC message: " + mucMessage.getAsString());
            } catch (XMLException e) {
                e.printStackTrace();
            }
        });

        client.addMucYouJoinedHandler((sessionObject, room, asNickname) -> System.out.println("Client joined into MUC room " + room));

        BareJID roomBareJid = BareJID.bareJIDInstance(roomJid);
        // The client id entered above becomes the nickname in the room.
        client.joinRoom(roomBareJid.getLocalpart(), roomBareJid.getDomain(), clientId);

        String message = "";
        do {
            System.out.print("Message: ");
            message = in.nextLine();
            // The condition is checked only after sending, so the line exit is also posted to the
            // room before the loop ends.
            client.sendRoomMessage(roomBareJid, message);
        } while (!message.equals("exit"));
    }

    private static XmppClient login() throws Exception {
        XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
        xmppClientConfigBean.setHost("localhost");
        xmppClientConfigBean.setPort(5222);
        xmppClientConfigBean.setXmppDomain("chat.example");
        xmppClientConfigBean.setReconnectInterval(30000);
        xmppClientConfigBean.setConnectRetryCount(5);
        xmppClientConfigBean.setConnectRetrySleepTimeMs(2000L);

        XmppClient client = new XmppClient(xmppClientConfigBean, "agent1@chat.example", "console", "<password>", null);
        client.connect();
        System.out.println("Connected to XMPP server");
        return client;
    }
}
