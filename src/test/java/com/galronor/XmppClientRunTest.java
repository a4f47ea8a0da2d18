/*
 * Runs XmppClientTest's connect step twice, then checks that a client the server dropped does not
 * come back by itself once disconnected. The drop is made by logging in a second client with the
 * same full JID. The first client's state is polled until it is disconnected. After that,
 * disconnect, with or without a manual reconnect first, must keep it from reaching connected
 * through two watcher intervals. The second client is kept in a field so the After method can
 * close it.
 */
package com.galronor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tigase.jaxmpp.core.client.Connector;

/**
 * T4: the stress test's connect and disconnect loop, two rounds; and XmppClient's reconnect watcher, which
 * the loop's disconnect must stop.
 */
public class XmppClientRunTest {

    private static final String DOMAIN = "labs.example";
    /**
     * The reconnect interval in milliseconds given to the watched client. The stay-disconnected
     * check waits two of these plus one second.
     */
    private static final int WATCHER_INTERVAL_MS = 3000;

    private XmppClient other;

    @BeforeClass
    public static void registerAccount() throws Exception {
        JobAccounts.register(DOMAIN, "qabot5", JobAccounts.PASSWORD);
    }

    @Test
    public void connectThenDisconnectRepeats() {
        XmppClientTest.tryConnect();
        XmppClientTest.tryConnect();
    }

    @Test
    public void clientReconnectedByHandAfterADropStaysDisconnected() throws Exception {
        XmppClient client = droppedClient();

        // Reconnecting by hand before disconnect checks that disconnect still stops the watcher
        // after a manual reconnect.
        client.connect();
        client.disconnect();

        assertStaysDisconnected(client);
    }

    @Test
    public void clientDisconnectedAfterADropStaysDisconnected() throws Exception {
        XmppClient client = droppedClient();

        client.disconnect();

        assertStaysDisconnected(client);
    }

    @After
    public void disconnectOther() {
        if (other != null) {
            other.disconnect();
        }
    }

    private static XmppClient client(String resource, int reconnectInterval) {
        return new XmppClient(JobAccounts.HOST, 5222, DOMAIN, "qabot5@" + DOMAIN, resource, JobAccounts.PASSWORD,
                reconnectInterval, null);
    }

    /** A connected client whose session the server closed because another logged in with the same full JID. */
    private XmppClient droppedClient() throws InterruptedException {
        String resource = "t4-" + UUID.randomUUID();
        XmppClient client = client(resource, WATCHER_INTERVAL_MS);
        client.connect();
        // The same resource gives the same full JID, so the server ends the first session. The
        // hour-long interval keeps this client's own watcher quiet during the test.
        other = client(resource, 3600000);
        other.connect();
        long end = System.currentTimeMillis() + 10000;
        while (client.getConnectionState() != Connector.State.disconnected) {
            // Fails if the first session is still open ten seconds after the second login.
            assertTrue("the first session was not closed", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        return client;
    }

    /** Through two runs of the reconnect watcher. */
    private static void assertStaysDisconnected(XmppClient client) throws InterruptedException {
        // With 3000 ms this is 7000 ms, checked every 100 ms. A connected state at any check fails
        // at once.
        long end = System.currentTimeMillis() + 2 * WATCHER_INTERVAL_MS + 1000;
        while (System.currentTimeMillis() < end) {
            assertNotEquals(Connector.State.connected, client.getConnectionState());
            Thread.sleep(100);
        }
    }
}
