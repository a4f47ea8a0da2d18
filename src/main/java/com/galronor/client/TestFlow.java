/*
 * Runs three ordering checks in sequence against one room, each with its own Client joined under
 * the same client id. Each case loops a fixed number of rounds, sleeping fixed intervals between
 * sending /agent and an FAQs touch-button command. Cases two and three also start an AgentClient
 * in each round. The room handler runs on library threads and raises a shared error flag when
 * cards arrive in the wrong order. The loop checks that flag after each round, then reports and
 * stops the case at the first hit.
 */
package com.galronor.client;

import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.StringUtils;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Utility client which connects to the chatroom, or create new agent client
 * for various test cases:
 * 1. waits all agents are busy notification
 * 2. agent left card notification
 * 3. all agents are busy notification post agent accept offer
 *
 */

public class TestFlow {
    /**
     * Shared between handler threads and the case loop, so it is read and written only through the
     * synchronized getStatus and setStatus.
     */
    boolean orderingError = false;
    /**
     * Set by run3Case's handler when an agent joins and cleared by its loop after a clean round;
     * volatile so the handler thread's write is seen.
     */
    volatile boolean agentJoined = false;
    /**
     * Counts faq-card messages seen after a touch button in run2Case.
     */
    final AtomicInteger mesCount = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        Scanner in = new Scanner(System.in);
        System.out.print("Chatroom: ");
        String chatroom = in.nextLine();
        System.out.print("Client ID: ");
        String clientId = in.nextLine();

        if (clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
            System.out.println("Generated client id: " + clientId);
        }
        in.close();

        TestFlow testFlow = new TestFlow();
        testFlow.run1Case(chatroom, clientId);
        testFlow.run2Case(chatroom, clientId);
        testFlow.run3Case(chatroom, clientId);
        // Exits explicitly once the cases have disconnected their clients, rather than waiting on
        // the XMPP library's remaining threads.
        System.exit(0);
    }

    public void run1Case (String room, String clientName) throws Exception {
        Client client = new Client();
        client.runClient(room, clientName, (sessionObject, message, mucRoom, nickname, timestamp) -> {
            try {
                Element cardMessage = message.getFirstChild("tcard");
                Element kickMessage = message.getFirstChild("taction_kick_agent");
                if (cardMessage != null) {
                    String name = cardMessage.getAttribute("tcard_name");
                    if (client.getUsedTouchButton() && name.equals("navigation-card")
                            && cardMessage.getAsString().contains("Sorry, all agents are busy")) {
                        setStatus(true);
                    }
                }
                // Only cards, kick actions and messages whose body has non-whitespace text are
                // printed.
                if ((cardMessage != null) || (kickMessage != null) || (StringUtils.hasText(message.getBody()))) {
                    System.out.println(nickname + ": " + message.getAsString());
                }
            } catch (XMLException e) {
                e.printStackTrace();
            }
        } );
        // Each round waits 10 s, asks for an agent, waits 15 s, presses FAQs and waits 10 s more,
        // so five clean rounds take 175 s.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10000);
            client.sendMessage("/agent");
            Thread.sleep(15000);
            client.sendTouchButtonCommand("FAQs");
            Thread.sleep(10000);
            if (getStatus()) {
                System.out.println("############# Ordering problem: Card 'Sorry, all agents are busy' should be before touch button card");
                setStatus(false);
                break;
            }
        }
        // Disconnected so that this client's callbacks do not judge the later cases' traffic.
        client.xmppClient.disconnect();
    }

    private void run2Case (String room, String clientName) throws Exception {
        Client client = new Client();
        client.runClient(room, clientName, (sessionObject, message, mucRoom, nickname, timestamp) -> {
            try {
                // A 'has left the conversation' message counts as an error only after at least one
                // faq-card has arrived. It is checked before this same message could raise the
                // count.
                if (message.getAsString().contains("has left the conversation") && mesCount.get() != 0) {
                    setStatus(true);
                }
                Element cardMessage = message.getFirstChild("tcard");
                Element kickMessage = message.getFirstChild("taction_kick_agent");
                if (cardMessage != null) {
                    String name = cardMessage.getAttribute("tcard_name");
                    if (client.getUsedTouchButton() && name.equals("faq-card")) {
                        mesCount.incrementAndGet();
                    }
                }
                if ((cardMessage != null) || (kickMessage != null) || (StringUtils.hasText(message.getBody()))) {
                    System.out.println(nickname + ": " + message.getAsString());
                }
            } catch (XMLException e) {
                e.printStackTrace();
            }
        });
        for (int i = 0; i < 5; i++) {
            // A fresh agent logs in each round and is disconnected both on an error and at the end
            // of a clean round.
            AgentClient clientAgent = new AgentClient();
            clientAgent.runAgentClient();
            Thread.sleep(5000);
            client.sendMessage("/agent");
            Thread.sleep(5000);
            client.sendTouchButtonCommand("FAQs");
            Thread.sleep(15000);
            if (getStatus()) {
                System.out.println("############# Ordering problem: card 'Agent has left conversation' should be before touch button card");
                setStatus(false);
                clientAgent.disconnect();
                break;
            }
            clientAgent.disconnect();
            // Reset so that faq-cards from this round cannot make the next round's 'left' message
            // look out of order.
            mesCount.set(0);
        }
        client.xmppClient.disconnect();
    }

    private void run3Case (String room, String clientName) throws Exception{
        Client client = new Client();
        client.runClient(room, clientName, (sessionObject, message, mucRoom, nickname, timestamp) -> {
            try {
                // Any message whose text contains 'has joined the conversation' marks an agent as
                // present. A busy navigation card after that is the error case.
                if (message.getAsString().contains("has joined the conversation")) {
                    agentJoined = true;
                }
                Element cardMessage = message.getFirstChild("tcard");
                if (cardMessage != null) {
                    String name = cardMessage.getAttribute("tcard_name");
                    if (agentJoined && name.equals("navigation-card")
                            && cardMessage.getAsString().contains("Sorry, all agents are busy")) {
                        setStatus(true);
                    }
                }
                System.out.println(nickname + ": " + message.getAsString());
            } catch (XMLException e) {
                e.printStackTrace();
            }
        });
        // Each round is a 10 s wait, agent connects and goes away, 10 s, /agent, 13 s, agent goes
        // online, 10 s, then the agent leaves and disconnects. That is 43 s a round, so ten clean
        // rounds take 430 s.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10000);
            AgentClient clientAgent = new AgentClient();
            clientAgent.runAgentClient();
            clientAgent.away();
            Thread.sleep(10000);
            client.sendMessage("/agent");
            Thread.sleep(13000);
            clientAgent.online();
            Thread.sleep(10000);
            // Leaves the test room by its name, not the room recorded from the last offer.
            clientAgent.leave(room);
            clientAgent.disconnect();
            if (getStatus()) {
                System.out.println("############# Ordering problem: card 'Sorry, all agents are busy' should not show if agent get accept offer");
                setStatus(false);
                break;
            }
            agentJoined = false;
        }
        client.xmppClient.disconnect();
    }
    private synchronized boolean getStatus() {
        return orderingError;
    }
    private synchronized void setStatus(boolean status) {
        orderingError = status;
    }

}
