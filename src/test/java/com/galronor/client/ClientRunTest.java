/*
 * Registers the client account and lets Client join a new room with a handler that queues each
 * received message as "nick: body". A second XMPP client then joins the same room and says hello.
 * Lines not from that client are skipped until "other: hello" arrives.
 */
package com.galronor.client;

import static org.junit.Assert.assertEquals;

import com.galronor.JobAccounts;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;

/**
 * T6: Client joins a room and receives what another occupant says there.
 */
public class ClientRunTest {

    @BeforeClass
    public static void registerAccount() throws Exception {
        // A conflict from an earlier run is ignored by register.
        JobAccounts.register("jabber.dev.example", "client", "<password>");
    }

    @Test
    public void clientReceivesTheRoomTraffic() throws Exception {
        String room = "room-" + UUID.randomUUID() + "@muc.jabber.dev.example";
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        Client client = new Client();
        client.runClient(room, "client-1", (sessionObject, message, r, nickname, timestamp) -> {
            try {
                bodies.add(nickname + ": " + message.getBody());
            } catch (Exception e) {
                // An exception while reading the body is queued as text, so it shows in the failed
                // assertion instead of being lost on the handler's thread.
                bodies.add(e.toString());
            }
        });

        XmppClient other = new XmppClient("127.0.0.1", 5222, "jabber.dev.example", 30000);
        CountDownLatch joined = new CountDownLatch(1);
        other.addMucYouJoinedHandler((sessionObject, r, nickname) -> joined.countDown());
        other.connect();
        BareJID roomJid = BareJID.bareJIDInstance(room);
        other.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), "other");
        // Waits at most ten seconds for the join to be confirmed. The result is ignored, so a late
        // join still goes on to send.
        joined.await(10, TimeUnit.SECONDS);
        other.sendRoomMessage(roomJid, "hello");

        String line = bodies.poll(10, TimeUnit.SECONDS);
        // Each poll waits up to ten seconds. A null ends the loop and fails the assertion.
        while (line != null && !line.startsWith("other:")) {
            line = bodies.poll(10, TimeUnit.SECONDS); // the room's own subject message comes first
        }
        assertEquals("other: hello", line);
        other.disconnect();
        client.xmppClient.disconnect();
    }
}
