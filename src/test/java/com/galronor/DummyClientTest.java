package com.galronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * DummyClient on Prosody (customers.example, stubs/prosody) with the user-manager and agent-manager stand-in: it
 * gets a room and joins it, its message lands there, its agent request on a roster without agents times out, it
 * leaves; in a second room another occupant leaving ends its JVM with status 0. DummyClient runs in a child JVM
 * (main below, driven by lines on its stdin), so that System.exit stays out of this one and its log can be read.
 */
public class DummyClientTest {

    private static final int PORT = 5224;
    private static final String DOMAIN = "customers.example";
    private static final long WAIT_SEC = 20;
    /**
     * DummyClient calls System.exit on a thread of XmppClient's default executor, whose shutdown hook (Guava's
     * exiting executor) waits 120 s for that executor's threads to end: the JVM ends that long after the call.
     */
    private static final long EXIT_SEC = 150;

    @Test
    public void getsARoomTalksAsksForAnAgentLeavesAndEndsWhenAnotherLeaves() throws Exception {
        String clientId = "dummy-" + UUID.randomUUID();
        Process dummy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens",
                "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp",
                System.getProperty("java.class.path"), DummyClientTest.class.getName(), clientId).redirectErrorStream(true).start();
        BlockingQueue<String> log = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(dummy.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(line -> {
                    System.out.println("dummy> " + line);
                    log.add(line);
                }));
        reader.setDaemon(true);
        reader.start();
        PrintWriter commands = new PrintWriter(dummy.getOutputStream(), true);
        XmppClient observer = new XmppClient(JobAccounts.HOST, PORT, DOMAIN, 30000);
        BlockingQueue<String> said = JobAccounts.said(observer);
        BlockingQueue<String> left = new LinkedBlockingQueue<>();
        observer.addOccupantLeftTheRoomHandler((sessionObject, room, occupant) -> {
            try {
                left.add(occupant.getNickname());
            } catch (XMLException e) {
                throw new IllegalStateException(e);
            }
        });
        observer.connect();
        try {
            BareJID room = joinDummysRoom(commands, log, observer, clientId);
            commands.println("hello");
            assertEquals(clientId + ": hello", said.poll(WAIT_SEC, TimeUnit.SECONDS));

            commands.println("agent");
            String offerId = await(log, "^requestAgent: (\\S+)$");
            await(log, "Offer with id " + Pattern.quote(offerId) + " timed out");

            commands.println("leave");
            assertEquals(clientId, left.poll(WAIT_SEC, TimeUnit.SECONDS));

            room = joinDummysRoom(commands, log, observer, clientId);
            observer.leaveRoom(observer.getRoom(room));
            await(log, "observer left the room");
            assertTrue(dummy.waitFor(EXIT_SEC, TimeUnit.SECONDS));
            assertEquals(0, dummy.exitValue());
        } finally {
            dummy.destroyForcibly();
            observer.disconnect();
        }
    }

    /** DummyClient asks for a room and joins it, then the observer joins it too. */
    private static BareJID joinDummysRoom(PrintWriter commands, BlockingQueue<String> log, XmppClient observer,
            String clientId) throws InterruptedException {
        commands.println("room");
        BareJID room = BareJID.bareJIDInstance(await(log, "Client " + Pattern.quote(clientId) + " joined into room (\\S+)"));
        observer.joinRoom(room.getLocalpart(), room.getDomain(), "observer");
        await(log, "observer joined into the room " + Pattern.quote(room.toString()));
        return room;
    }

    /** The first group of the next line of DummyClient's output that matches, waiting at most WAIT_SEC for it. */
    private static String await(BlockingQueue<String> log, String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(WAIT_SEC);
        for (String line; (line = log.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                return m.groupCount() > 0 ? m.group(1) : line;
            }
        }
        throw new AssertionError("DummyClient wrote no line matching " + regex + " in " + WAIT_SEC + " s");
    }

    /** DummyClient: "room", "agent" and "leave" call its methods, any other line is sent into its room. */
    public static void main(String[] args) throws Exception {
        DummyClient client = new DummyClient(JobAccounts.HOST, PORT, DOMAIN,
                BareJID.bareJIDInstance("dummy@department." + DOMAIN), args[0]);
        BareJID room = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.equals("room")) {
                room = client.requestMucRoom();
            } else if (line.equals("agent")) {
                System.out.println("requestAgent: " + client.requestAgent(room, null));
            } else if (line.equals("leave")) {
                client.leaveRoom();
            } else {
                client.sendMessage(line);
            }
        }
        // the test has gone; only DummyClient's own exit ends with 0
        System.exit(2);
    }
}
