/*
 * Drives ChatScript mode, private chat, TIE mode and the touch-card cache of the running tbot
 * service, plus two direct checks of the CsClient and TieClient classes. The end-to-end tests
 * invite a bot for a fresh client id, switch its mode with a /mode: message, then send text and
 * wait for the matching reply with awaitBody or awaitMessage; side effects such as leads and user
 * profiles are polled from their repositories until they appear. The two client tests bypass the
 * service and start their own server on a free loopback port, so they can see exactly what the
 * client sends and how it retries.
 */
package com.mimetro.touch.tbot;

import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.cs.client.CsClient;
import com.mimetro.touch.persistence.model.TenantLeadEntity;
import com.mimetro.touch.persistence.model.UserProfileEntity;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantLeadRepository;
import com.mimetro.touch.persistence.repository.UserProfileRepository;
import com.mimetro.touch.service.CardCacheService;
import com.mimetro.touch.tbot.ServiceJobs.TestClient;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.tie.TieClient;
import com.mimetro.touch.tbot.tie.TieRequest;
import com.mimetro.touch.tbot.xmpp.TCardChecker;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.TbotMode;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.StreamSupport;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

import tigase.jaxmpp.core.client.JID;

import static com.mimetro.touch.tbot.ServiceJobs.TENANT;
import static com.mimetro.touch.tbot.ServiceJobs.await;
import static com.mimetro.touch.tbot.ServiceJobs.awaitIn;
import static com.mimetro.touch.tbot.ServiceJobs.body;
import static com.mimetro.touch.tbot.ServiceJobs.ctx;
import static com.mimetro.touch.tbot.ServiceJobs.invitation;
import static com.mimetro.touch.tbot.ServiceJobs.invite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ChatScript mode, private chat, TIE mode and the touch-card cache in the tbot service (ServiceJobs),
 * against the stand-ins' rules (stubs/chatscript/rules.txt, stubs/tie/intents.txt, stubs/touchapi/rules.txt).
 */
public class CsTieCardsJobsTest {

    /**
     * As a class rule, the resource's hooks run once around all tests of the class, so they share
     * one service.
     */
    @ClassRule
    public static final ExternalResource service = ServiceJobs.service();

    /** J4: in CS mode and in private chat, ChatScript replies go through the response processors. */
    @Test
    public void chatScriptModeAndPrivateChat() throws Exception {
        String clientId = "j4-" + UUID.randomUUID();
        invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            // The mode message is not awaited; the greeting awaited next must already come from CS
            // mode.
            client.send("/mode:CS");
            client.send("hello");
            // The expected reply contains the client id, so each run waits for text of its own.
            client.awaitBody(("Hello " + clientId + "! How can I help you today?")::equals);
            client.send("show me the prices");
            // The first touch card that arrives is cast and must name the price-list card.
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("menu");
            // The menu answer is recognised only by having an items child.
            client.awaitMessage(m -> m.getFirstChild("items") != null);
            client.send("where is order 42");
            // The reply wraps an action's JSON answer, which must report the status shipped.
            client.awaitBody(b -> b.startsWith("Action order-status answered:") && b.contains("\"status\":\"shipped\""));
            client.send("agent");
            client.awaitBody(b -> b.startsWith("Let me find an agent for you."));
            client.send("restart");
            // After restart the conversation begins again with the bot's introduction.
            client.awaitBody(b -> b.startsWith("Hello, I am harry."));

            // The email is unique per run, so the lead found below belongs to this test.
            String email = clientId + "@example.org";
            client.send("write to " + email);
            TenantLeadRepository leads = ctx.getBean(TenantLeadRepository.class);
            // All leads are scanned for this client id, and the scan is repeated until one shows
            // up.
            TenantLeadEntity lead = await(() -> StreamSupport.stream(leads.findAll().spliterator(), false)
                    .filter(l -> clientId.equals(l.getClientId())).findFirst().orElse(null), l -> l != null);
            assertTrue(lead.getLeadData().contains(email));

            client.send("my name is Jane Doe");
            // The profile is keyed by client id and polled until it exists; the name in the text
            // is split into first and last name.
            UserProfileEntity profile = await(() -> ctx.getBean(UserProfileRepository.class).findOne(clientId), p -> p != null);
            assertEquals("Jane", profile.getFirstName());
            assertEquals("Doe", profile.getLastName());

            // The bot's JID comes from the client's newest session, ordered by start date
            // descending.
            String botJid = ctx.getBean(ChatSessionRepository.class).findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(TENANT, clientId).getBotJid();
            // Messages sent straight to the bot's JID, not to the room, make a private chat; their
            // replies are awaited in the client's chat queue.
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "hello", null);
            awaitIn(client.chat, m -> body(m).equals("Hello " + clientId + "! How can I help you today?"));
            client.xmpp.sendMessage(JID.jidInstance(botJid), null, "prices", null);
            awaitIn(client.chat, TouchCardMessage::isTCard);
        } finally {
            client.leave();
        }
    }

    /** J4: a connection reset while the ChatScript reply is read is retried like any other I/O failure. */
    @Test
    public void chatScriptReplyRetriedAfterReset() throws Exception {
        // Port 0 lets the system pick a free port; the socket listens on loopback only, with a
        // backlog of 5.
        try (ServerSocket cs = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                // The first connection is reset and the second one answered, so the thread stops
                // after two accepts.
                for (boolean reset : new boolean[] {true, false}) {
                    try (Socket socket = cs.accept()) {
                        // One line of the request is read before reacting, so the reset happens
                        // after the client has sent its message.
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (reset) {
                            // SO_LINGER with a zero timeout makes the close that follows send a
                            // reset instead of a normal end of stream.
                            socket.setSoLinger(true, 0);
                        } else {
                            socket.getOutputStream().write("Hello again".getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (Exception e) {
                        // Any failure ends the server thread without rethrowing.
                        return;
                    }
                }
            });
            server.start();
            // Only the second connection answers, so getting this text back means the client
            // retried after the reset.
            assertEquals("Hello again", new CsClient("127.0.0.1", cs.getLocalPort(), 1000, 2, 0).sendMessage(TENANT, "harry", "hello"));
        }
    }

    /** J5: TIE gets the client's text as JSON in UTF-8, whatever its script. */
    @Test
    public void tieGetsTextAsUtf8Json() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
        // default.
        HttpServer tie = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tie.createContext("/", exchange -> {
            // Each request is recorded as its Content-Type header and its body decoded as UTF-8,
            // joined by a space.
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // The answer is 404 with no body, since only the request is checked.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        tie.start();
        try {
            new TieClient("http://127.0.0.1:" + tie.getAddress().getPort(), "tbot", "tbot")
                    .sendMessage("itsupport", new TieRequest("Сколько стоит доставка?", new ArrayDeque<>()));
            // The handler records the request before it answers, so the entry is there once
            // sendMessage has returned; the whole list is the failure message.
            assertTrue(received.toString(), received.get(0).startsWith("application/json") && received.get(0).contains("\"text\":\"Сколько стоит доставка?\""));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            tie.stop(0);
        }
    }

    /** J5: in TIE mode the intent TIE finds is acted on through the tenant's mappings in MariaDB. */
    @Test
    public void tieModeActsOnMappedIntents() throws Exception {
        String clientId = "j5-" + UUID.randomUUID();
        TbotClient bot = invite(invitation(clientId, "WEB"));
        TestClient client = new TestClient(clientId);
        try {
            client.awaitJoined();
            // The TIE greeting is awaited to confirm the mode switch before asking anything.
            client.send("/mode:TIE");
            client.awaitBody(b -> b.startsWith("Hello! Ask me about opening hours"));
            client.send("what are your opening hours?");
            client.awaitBody("We are open every day, around the clock."::equals);
            client.send("how much is the price?");
            assertEquals("price-list", TouchCardMessage.castFromMessage(client.awaitMessage(TouchCardMessage::isTCard)).getTCardName());
            client.send("I want to talk to a human");
            // This intent leads to an agent offer, seen as a non-null offer id on the bot.
            await(bot::getAgentOfferId, id -> id != null);
            client.send("my printer is broken");
            // This intent hands the chat to the TAF flow, so the bot's mode must become TAF.
            await(bot::getTbotMode, mode -> mode == TbotMode.TAF);
        } finally {
            client.leave();
        }
    }

    /** J12: the card checker stores the card names of each active tenant's bot in Redis. */
    @Test
    public void cardCheckerCachesCardNames() throws Exception {
        CardCacheService cache = ctx.getBean(CardCacheService.class);
        // The tenant's entry is removed from the Redis map and the last update time reset to zero,
        // so the card names read back come from this run of the checker.
        ctx.getBean(RedisClient.class).getMap("cacheCards").remove(TENANT);
        cache.setLastUpdateTime(0);
        // run is called directly, on the test's own thread.
        ctx.getBean(TCardChecker.class).run();
        Set<String> cards = cache.getCardCacheByTenant(TENANT);
        assertTrue(String.valueOf(cards), cards != null && cards.contains("price-list") && cards.contains("password-reset"));
    }
}
