/*
 * Logs in as a fixed account whose settings come from a config bean rather than constructor
 * arguments. It joins a fixed room under a chosen nickname and checks two things: the client's
 * local room lookup, and the nickname reported by the join event. The account is registered once
 * before the test.
 */
package com.galronor.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galronor.JobAccounts;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;

/**
 * T9: Run's steps: log in as agent@chat.example, join its fixed room as Agent-Eclipse, look the
 * room up.
 */
public class RunTest {

    /**
     * Runs once before any test in the class, so the login below has an account to use.
     */
    @BeforeClass
    public static void registerAccount() throws Exception {
        JobAccounts.register("chat.example", "agent", "<password>");
    }

    @Test
    public void agentJoinsTheFixedRoom() throws Exception {
        XmppClientConfigBean config = new XmppClientConfigBean();
        config.setHost("localhost");
        config.setPort(5222);
        config.setXmppDomain("chat.example");
        config.setReconnectInterval(30000);
        config.setConnectRetryCount(5);
        config.setConnectRetrySleepTimeMs(2000L);
        XmppClient client = new XmppClient(config, "agent@chat.example", "console", "<password>", null);
        BlockingQueue<String> joinedAs = new LinkedBlockingQueue<>();
        // Registered before connect; queues the nickname that the join event reports.
        client.addMucYouJoinedHandler((sessionObject, room, nickname) -> joinedAs.add(nickname));
        client.connect();

        String roomName = "prafp7m9pm88w2n8y1dw3wnt7alks1ze";
        client.joinRoom(roomName, "muc.chat.example", "Agent-Eclipse");

        // The room is looked up by its bare JID, built from the same name and MUC service that
        // joinRoom was given.
        assertNotNull(client.getRoom(BareJID.bareJIDInstance(roomName + "@muc.chat.example")));
        // The joined nickname must be the one requested.
        assertEquals("Agent-Eclipse", joinedAs.poll(10, TimeUnit.SECONDS));
        client.disconnect();
    }
}
