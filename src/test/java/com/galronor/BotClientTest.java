/*
 * Starts a BotClient against a local API, asks that API for the room of the same tenant and client
 * id, and joins that room with a second XMPP client. It then expects the bot's first message there
 * within ten seconds.
 */
package com.galronor;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.fluent.Request;
import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;

/**
 * BotClient (env "local", config/xmpp-client-local.properties) gets its room from the Touch API and sends its
 * message into it; another occupant of that room sees it.
 */
public class BotClientTest {

    private static final String API = "http://127.0.0.1:8083";

    @Test
    public void botSendsIntoTheRoomTheTouchApiGives() throws Exception {
        // A random client id per run keeps the room lookup and the expected message prefix unique
        // to this run.
        String clientId = "bot-" + UUID.randomUUID();
        BotClient botClient = new BotClient(API + "/", "tenant-bot", clientId, "local", 200);
        botClient.start();

        // The tenant and client id match those the bot was built with, so the reply names the
        // bot's room. The JSON field chatroomJid holds that room's bare JID.
        String room = JsonParser.parseString(Request.Get(API + "/v5/chats/rooms?tenantId=tenant-bot&clientJid=x@jabber.dev.example&clientId="
                + clientId).execute().returnContent().asString()).getAsJsonObject().get("chatroomJid").getAsString();
        XmppClient observer = new XmppClient(JobAccounts.HOST, 5222, "jabber.dev.example", 30000);
        // The queue's handler is registered before connecting, so it is in place when the room's
        // messages arrive.
        BlockingQueue<String> said = JobAccounts.said(observer);
        observer.connect();
        BareJID roomJid = BareJID.bareJIDInstance(room);
        observer.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), "observer");

        // The bot's nickname is its client id, so the queued line is the client id, ": " and the
        // body. If nothing arrives in ten seconds, poll gives null and the assertion fails.
        assertEquals(clientId + ": :idle-time 1", said.poll(10, TimeUnit.SECONDS));
        botClient.stop();
        observer.disconnect();
    }
}
