package com.galronor;

import static org.junit.Assert.assertEquals;

import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/**
 * T1: agents connected as AgentListTestRun connects them (AgentClient); after cp the roster's agent list, by
 * state and by free capacity, shows each agent's presence.
 */
public class AgentListTestRunTest {

    private static final String DOMAIN = "labs.example";
    private static final BareJID ROSTER = BareJID.bareJIDInstance("t1@department.labs.example");

    @Test
    public void listRosterShowsThePresenceSet() throws Exception {
        JobAccounts.register(DOMAIN, "t1agent1", "agent");
        JobAccounts.register(DOMAIN, "t1agent2", "agent");
        AgentClient chat = new AgentClient(JobAccounts.HOST, 5222, DOMAIN, BareJID.bareJIDInstance("t1agent1@" + DOMAIN), "agent", ROSTER);
        AgentClient away = new AgentClient(JobAccounts.HOST, 5222, DOMAIN, BareJID.bareJIDInstance("t1agent2@" + DOMAIN), "agent", ROSTER);
        XmppClient console = new XmppClient(JobAccounts.HOST, 5222, DOMAIN, 30000);
        console.connect();

        chat.changePresence(Presence.Show.chat, 10);
        away.changePresence(Presence.Show.away, 10);
        // presence goes on its own path to the agent manager: wait until the list has it
        List<String> inChat = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            inChat = jids(console.getRosterAgents(ROSTER, EnumSet.of(AgentState.chat), null));
            if (!inChat.isEmpty() && !jids(console.getRosterAgents(ROSTER, EnumSet.of(AgentState.away), null)).isEmpty()) {
                break;
            }
        }

        assertEquals(Collections.singletonList("t1agent1@" + DOMAIN), inChat);
        // only an agent in chat takes more chats
        assertEquals(Collections.singletonList("t1agent2@" + DOMAIN), jids(console.getRosterAgents(ROSTER, null, false)));
        chat.disconnect();
        away.disconnect();
        console.disconnect();
    }

    private static List<String> jids(List<Agent> agents) {
        return agents.stream().map(Agent::getJid).sorted().collect(Collectors.toList());
    }
}
