/*
 * Runs a console session that reads commands line by line from standard input until "exit". One
 * shared XmppClient, connected at startup, serves the roster queries. "connect" builds AgentClient
 * instances agent1 to agent10, "ca" picks one of them as the current agent, and "cas" and "cp"
 * change that agent's presence. The agent list and current agent live only in main and are passed
 * to each helper, so commands given before "connect" find a null list and do nothing. Exiting
 * calls System.exit, which ends the JVM even while client threads still run.
 */
package com.galronor;

import com.mimetro.touch.agent.xmpp.modules.Agent;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class AgentListTestRun {

  private static final String XMPP_HOST = "localhost";
  private static final int XMPP_PORT = 5222;
  private static final String XMPP_DOMAIN = "jabber.dev.example";
  /**
   * Roster queried by "listroster" and passed to every agent that connectAgents creates.
   */
  private static final BareJID ROSTER_JID = BareJID.bareJIDInstance("whiskas-roster@department.jabber.dev.example");

  private static final int N_AGENTS = 10;

  private static XmppClient xmppClient;

  public static void main(String[] args) {

    Scanner in = new Scanner(System.in);
    String command;
    List<AgentClient> agents = null;
    AgentClient currentAgent = null;

    xmppClient = connect();

    // Unknown commands are ignored. nextLine throws NoSuchElementException if input ends before
    // "exit".
    while (!(command = in.nextLine()).equals("exit")) {
      if (command.equals("connect")) {
        // Disconnects the clients of a previous connect before replacing the list.
        disconnectAgents(agents);
        agents = connectAgents();
      } else if (command.equals("disconnect")) {
        // After this the list is empty but not null, so "ca" searches an empty list and returns
        // null.
        disconnectAgents(agents);
      } else if (command.equals("list")) {
        listAgents(agents);
      } else if (command.equals("ca")) {
        // currentAgent is replaced even when nothing matches, so a bad number clears the
        // selection.
        currentAgent = ca(in, agents);
        System.out.println("Current agent: " + (currentAgent == null ? "null" : currentAgent.getAgentJid()));
      } else if (command.equals("cas")) {
        cas(in, currentAgent);
      } else if (command.equals("listroster")) {
        listroster(in);
      } else if (command.equals("cp")) {
        cp(in, currentAgent);
      }
    }

    System.out.println("Exitting");
    System.exit(0);
  }

  public static void cp(Scanner in, AgentClient agent) {
    try {
      if (agent == null) return;
      System.out.printf("Presence for agent %s: ", agent.getAgentJid());
      // valueOf needs the exact enum constant name, and other input throws into the catch below.
      // The chat limit sent is fixed at 10.
      Presence.Show presence = Presence.Show.valueOf(in.nextLine());
      agent.changePresence(presence, 10);
    } catch (Exception e) {
      System.err.println("Failed to changes presence: " + e.getMessage());
    }
  }

  public static void listroster(Scanner in) {
    try {
      String states = null;
      Boolean canHandleMoreChats = null;

      System.out.print("States: ");
      states = in.nextLine();
      System.out.print("Can handle more chats: ");
      String canHandle = in.nextLine();
      // Empty input passes null, so no filter is given. Any text other than "true", ignoring case,
      // becomes false.
      canHandleMoreChats = canHandle.isEmpty() ? null : Boolean.valueOf(canHandle);
      Set<Agent.State> statesSet = null;
      // Entries for which fromString returns null are dropped. Empty input leaves the set null.
      if (!Strings.isNullOrEmpty(states)) {
        statesSet = Arrays.stream(states.split(","))
            .map(s -> Agent.State.fromString(s))
            .filter(s -> s != null).collect(Collectors.toSet());
      }

      // Each Agent.State is converted to the AgentState constant of the same name. valueOf throws
      // if a name has no match, and the catch reports it.
      List<com.mimetro.touch.model.Agent> rosterAgents = xmppClient.getRosterAgents(ROSTER_JID, statesSet == null ? null
          : statesSet.stream().map(s -> AgentState.valueOf(s.name())).collect(Collectors.toSet()), canHandleMoreChats);
      System.out.println("Roster agents");
      rosterAgents.forEach(a -> System.out.println(a.getJid()));
    } catch (Exception e) {
      System.err.println("Failed to get roster agents: " + e.getMessage());
    }
  }

  public static void cas(Scanner in, AgentClient agent) {
    try {
      System.out.println("Changing status of agent " + (agent == null ? "null" : agent.getAgentJid()));
      // The line above prints even for a missing agent, showing "null" before returning.
      if (agent == null) return;
      System.out.print("State: ");
      Presence.Show state = Presence.Show.valueOf(in.nextLine());
      agent.changePresence(state, 10);
      System.out.println("Changed agent state to " + state);
    } catch (Exception e) {
      System.err.println("Failed to changes agent state: " + e.getMessage());
    }
  }

  public static AgentClient ca(Scanner in, List<AgentClient> agents) {
    if (agents == null) return null;
    String agentNumber = null;
    System.out.print("Agent number: ");
    agentNumber = in.nextLine();
    BareJID agentJid = BareJID.bareJIDInstance(String.format("agent%s@jabber.dev.example", agentNumber));
    return agents.stream()
        .filter(a -> a.getAgentJid().equals(agentJid))
        .findFirst().orElse(null);
  }

  public static void listAgents(List<AgentClient> clients) {
    System.out.println("Agent clients: ");
    if (clients == null) return;
    clients.forEach(a -> System.out.println(a.getAgentJid()));
  }

  public static void disconnectAgents(List<AgentClient> agents) {
    if (agents == null) return;
    for (AgentClient agent : agents) {
      try {
        agent.disconnect();
        System.out.println("Agent disconnected");
      } catch (Exception e) {
        System.err.println("Failed to disconnect agent");
      }
    }
    // Clears the caller's list in place, so main's reference is emptied. Every agent is tried even
    // if an earlier disconnect throws.
    agents.clear();
  }

  public static List<AgentClient> connectAgents() {
    List<AgentClient> agents = new ArrayList<>();
    // Agents are numbered 1 to N_AGENTS inclusive and all share one password. A constructor that
    // throws skips that agent, so the list may hold fewer than ten.
    for (int i = 1; i <= N_AGENTS; i++) {
      try {
        BareJID agentJid = BareJID.bareJIDInstance(String.format("agent%d@jabber.dev.example", i));
        System.out.printf("Connecting %s\n", agentJid);
        AgentClient agentClient = new AgentClient(XMPP_HOST, XMPP_PORT, XMPP_DOMAIN, agentJid, "agent", ROSTER_JID);
        agents.add(agentClient);
      } catch (Exception e) {
        System.err.println("Failed to connect agent " + i);
      }
    }
    return agents;
  }

  public static XmppClient connect() {
    // No account name or password is passed here, unlike AgentClient; this client is used only for
    // roster queries.
    XmppClient client = new XmppClient(XMPP_HOST, XMPP_PORT, XMPP_DOMAIN, 30000);
    client.connect();
    return client;
  }

}
