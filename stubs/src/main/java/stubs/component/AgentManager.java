// Stand-in for the product's own agent-manager XMPP component (department.<domain>, namespace
// mimetro:touch:agent-manager): rosters with their agents, departments and scheduler algorithm; agents' presence
// and max chats; offers from the bot's invite-agent to an agent chosen by the roster's algorithm, the agent's
// accept or reject, the offer status back to the bot, agent and client time-outs, cancel; list-agents, assigndeps
// and leave-chat. The agents of each roster are kept in Redis in the form the service reads (model.Agent values).
package stubs.component;

import stubs.StandIn;

import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.AgentSchedulerAlgorithm;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.model.Offer;
import com.mimetro.touch.model.OfferState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;

final class AgentManager {
    static final String NS = "mimetro:touch:agent-manager";

    private static final long ROOM_WATCH_SEC = 5;

    private static final class Roster {
        final String jid;
        final AgentSchedulerAlgorithm algorithm;
        final long agentOfferTimeoutSec;
        final long clientOfferTimeoutSec;
        final Map<String, String> roles = new HashMap<>();
        final Set<String> departments = new LinkedHashSet<>();
        final Map<String, Agent> agents = new LinkedHashMap<>();
        /** Full JID each agent last sent available presence from; offers go there. */
        final Map<String, String> resources = new HashMap<>();
        /** Each agent's rooms in the order the offers were accepted; leave-chat frees the oldest. */
        final Map<String, LinkedList<String>> roomOrder = new HashMap<>();
        int nextAgent;
        RMap<String, Agent> redis;

        Roster(String[] f) {
            jid = f[1];
            algorithm = AgentSchedulerAlgorithm.valueOf(f[2]);
            agentOfferTimeoutSec = Long.parseLong(f[3]);
            clientOfferTimeoutSec = Long.parseLong(f[4]);
        }
    }

    private static final class Pending {
        final Offer offer;
        final Roster roster;
        /** Agents that rejected the offer, let it time out or could not be reached: not asked again. */
        final Set<String> tried = new HashSet<>();
        /** Agents holding the offer now (several for a multicast roster). */
        final Set<String> recipients = new HashSet<>();
        int round;
        ScheduledFuture<?> agentTimer;
        ScheduledFuture<?> clientTimer;

        Pending(Offer offer, Roster roster) {
            this.offer = offer;
            this.roster = roster;
        }

        boolean active() {
            return offer.getState() == OfferState.CREATED || offer.getState() == OfferState.PENDING;
        }
    }

    private final Map<String, Roster> rosters = new LinkedHashMap<>();
    private final Map<String, Pending> offers = new LinkedHashMap<>();
    /** Id of each offer iq sent to an agent: {offer id, agent JID}, to tell an unreachable agent. */
    private final Map<String, String[]> offerIqs = new HashMap<>();
    private final Map<String, ComponentConnection> connections;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Random random = new Random();
    /** When each room was last given to an agent; the room watch leaves young rooms alone (the agent is joining). */
    private final Map<String, Long> acceptedAt = new HashMap<>();
    /** Id of each room occupants query sent: the room. */
    private final Map<String, String> roomIqs = new HashMap<>();

    /**
     * Seed lines: "roster JID ALGORITHM AGENT_OFFER_TIMEOUT_SEC CLIENT_OFFER_TIMEOUT_SEC",
     * "department ROSTER NAME", "account ROSTER JID AGENT|ADMIN [DEPARTMENT,...]"; # starts a comment.
     */
    AgentManager(List<String> seed, Map<String, ComponentConnection> connections, RedissonClient redisson, String prefix) {
        this.connections = connections;
        for (String line : seed) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            if (f[0].equals("roster")) {
                rosters.put(f[1], new Roster(f));
            } else if (f[0].equals("department")) {
                rosters.get(f[1]).departments.add(f[2]);
            } else if (f[0].equals("account")) {
                Roster r = rosters.get(f[1]);
                r.roles.put(f[2], f[3]);
                if (f[3].equals("AGENT")) {
                    Agent agent = new Agent(f[2], r.jid, new HashSet<>(f.length > 4 ? Arrays.asList(f[4].split(",")) : Collections.emptySet()));
                    agent.setState(AgentState.unavailable);
                    r.agents.put(f[2], agent);
                }
            } else {
                throw new IllegalArgumentException("bad seed line: " + line);
            }
        }
        for (Roster r : rosters.values()) {
            r.redis = redisson.getMap(prefix + "-agent-manager-map-agents-4-roster-" + r.jid);
            r.redis.clear();
            r.redis.putAll(r.agents);
        }
        timer.scheduleWithFixedDelay(this::watchRooms, ROOM_WATCH_SEC, ROOM_WATCH_SEC, TimeUnit.SECONDS);
    }

    synchronized void handle(ComponentConnection c, Xml st) {
        Roster r = rosters.get(ComponentConnection.bare(st.attr("to")));
        String type = st.attr("type");
        if (st.name.equals("presence")) {
            if (r != null) {
                presence(r, st);
            }
            return;
        }
        if (!st.name.equals("iq")) {
            return;
        }
        if ("result".equals(type) || "error".equals(type)) {
            offerAnswered(st);
            return;
        }
        Xml q = st.first();
        if (r == null) {
            c.send(ComponentConnection.error(st, "cancel", "item-not-found"));
        } else if (q == null || !NS.equals(q.ns)) {
            c.send(ComponentConnection.error(st, "cancel", "feature-not-implemented"));
        } else if (q.name.equals("roster") && "list-agents".equals(q.attr("command"))) {
            listAgents(c, r, st, q);
        } else if (q.name.equals("roster") && "assigndeps".equals(q.attr("command"))) {
            assign(c, r, st, q);
        } else if (q.name.equals("invite-agent")) {
            invite(c, r, st, q);
        } else if (q.name.equals("offer-cancel")) {
            cancel(c, r, st, q);
        } else if (q.name.equals("leave-chat")) {
            leaveChat(c, r, st);
        } else if (q.name.equals("accept") || q.name.equals("reject")) {
            respond(c, r, st, q, q.name.equals("accept"));
        } else {
            c.send(ComponentConnection.error(st, "cancel", "feature-not-implemented"));
        }
    }

    private void presence(Roster r, Xml st) {
        String jid = ComponentConnection.bare(st.attr("from"));
        Agent agent = r.agents.get(jid);
        if (agent == null) {
            StandIn.log(r.jid + ": presence from " + jid + ", no agent of this roster: ignored");
            return;
        }
        if ("unavailable".equals(st.attr("type"))) {
            agent.setState(AgentState.unavailable);
            agent.getChatRooms().clear();
            r.roomOrder.remove(jid);
            r.resources.remove(jid);
            for (Pending p : new ArrayList<>(offers.values())) {
                if (p.active() && p.recipients.contains(jid)) {
                    drop(p, jid);
                }
            }
        } else if (st.attr("type") == null) {
            String show = st.value("show");
            agent.setState(show == null ? AgentState.online : AgentState.fromString(show));
            Xml status = st.first("agent-status");
            String maxChats = status == null ? null : status.value("max-chats");
            if (maxChats != null) {
                agent.setMaxChats(Integer.valueOf(maxChats));
            }
            r.resources.put(jid, st.attr("from"));
        } else {
            return;
        }
        StandIn.log(r.jid + ": " + agent);
        r.redis.fastPut(jid, agent);
        dispatchWaiting(r);
    }

    private void listAgents(ComponentConnection c, Roster r, Xml st, Xml q) {
        String states = q.value("state");
        Set<String> wanted = states == null ? null : new HashSet<>(Arrays.asList(states.split(",")));
        String available = q.value("available");
        Xml roster = new Xml("roster", NS).attr("command", "list-agents");
        roster.text.append(r.jid);
        Xml agents = roster.add("agents");
        for (Agent agent : r.agents.values()) {
            if ((wanted == null || wanted.contains(agent.getState().name()))
                    && (available == null || agent.canHandleMoreChats() == Boolean.parseBoolean(available))) {
                agents.add("agent").attr("status", agent.getState().name()).text.append(agent.getJid());
            }
        }
        Xml reply = ComponentConnection.reply(st, "result");
        reply.children.add(roster);
        c.send(reply);
    }

    /** Only an ADMIN account of the roster may assign; each agent's departments become the ones given. */
    private void assign(ComponentConnection c, Roster r, Xml st, Xml q) {
        if (!"ADMIN".equals(r.roles.get(ComponentConnection.bare(st.attr("from"))))) {
            c.send(ComponentConnection.error(st, "auth", "forbidden"));
            return;
        }
        Xml assignments = q.first("assignments");
        List<Xml> items = assignments == null ? Collections.emptyList() : assignments.children;
        for (Xml assign : items) {
            boolean known = r.agents.containsKey(assign.attr("jid"));
            for (Xml department : assign.children) {
                known &= r.departments.contains(department.text.toString().trim());
            }
            if (!known) {
                c.send(ComponentConnection.error(st, "cancel", "item-not-found"));
                return;
            }
        }
        for (Xml assign : items) {
            Agent agent = r.agents.get(assign.attr("jid"));
            agent.getDepartments().clear();
            assign.children.forEach(department -> agent.getDepartments().add(department.text.toString().trim()));
            r.redis.fastPut(agent.getJid(), agent);
            StandIn.log(r.jid + ": assigned " + agent);
        }
        c.send(ComponentConnection.reply(st, "result"));
        dispatchWaiting(r);
    }

    private void invite(ComponentConnection c, Roster r, Xml st, Xml q) {
        String room = q.value("roomid");
        String clientJid = q.value("client-jid");
        String clientId = q.value("client-id");
        String sessionId = q.value("session-id");
        String department = q.value("department");
        String timeout = q.value("timeout");
        if (room == null || clientJid == null || clientId == null || sessionId == null
                || (timeout != null && !timeout.matches("\\d+"))) {
            c.send(ComponentConnection.error(st, "modify", "bad-request"));
            return;
        }
        if (department != null && !r.departments.contains(department)) {
            c.send(ComponentConnection.error(st, "cancel", "item-not-found"));
            return;
        }
        long clientTimeout = timeout == null ? r.clientOfferTimeoutSec : Long.parseLong(timeout);
        Offer offer = new Offer(q.value("agent-jid"), r.jid, clientJid, st.attr("from"), room, clientId, sessionId,
                department, null, r.agentOfferTimeoutSec, clientTimeout);
        offer.setAlgorithm(r.algorithm);
        offer.setMulticast(r.algorithm == AgentSchedulerAlgorithm.MULTICAST);
        offer.setExceptAgentJid(q.value("except-agent-jid"));
        Pending p = new Pending(offer, r);
        offers.put(offer.getId(), p);
        StandIn.log(r.jid + ": offer " + offer.getId() + " for room " + room + " from " + st.attr("from"));
        Xml reply = ComponentConnection.reply(st, "result");
        reply.add("invite-agent", NS).add("offer").attr("id", offer.getId());
        c.send(reply);
        p.clientTimer = timer.schedule(() -> clientTimedOut(p), clientTimeout, TimeUnit.SECONDS);
        dispatch(p);
    }

    private void cancel(ComponentConnection c, Roster r, Xml st, Xml q) {
        Pending p = offers.get(q.attr("id"));
        boolean canceled = p != null && p.roster == r && p.active();
        if (canceled) {
            close(p, OfferState.CANCELED);
            StandIn.log(r.jid + ": offer " + p.offer.getId() + " cancelled");
        }
        Xml reply = ComponentConnection.reply(st, "result");
        reply.add("offer-cancel", NS).attr("id", q.attr("id")).attr("canceled", Boolean.toString(canceled));
        c.send(reply);
    }

    private void leaveChat(ComponentConnection c, Roster r, Xml st) {
        Agent agent = r.agents.get(ComponentConnection.bare(st.attr("from")));
        if (agent == null) {
            c.send(ComponentConnection.error(st, "cancel", "item-not-found"));
            return;
        }
        LinkedList<String> rooms = r.roomOrder.get(agent.getJid());
        if (rooms != null && !rooms.isEmpty()) {
            agent.removeChatRoom(rooms.removeFirst());
            r.redis.fastPut(agent.getJid(), agent);
        }
        Xml reply = ComponentConnection.reply(st, "result");
        reply.add("current-chats", NS).text.append(agent.getCurrentChatsCount());
        c.send(reply);
        dispatchWaiting(r);
    }

    private void respond(ComponentConnection c, Roster r, Xml st, Xml q, boolean accept) {
        String jid = ComponentConnection.bare(st.attr("from"));
        Pending p = offers.get(q.attr("id"));
        String status;
        if (p == null || p.roster != r || !p.active() || !p.recipients.contains(jid)) {
            status = p != null && p.offer.getState() == OfferState.PROCESSED ? "occupied" : "revoked";
        } else if (accept) {
            status = "accepted";
            p.recipients.remove(jid);
            close(p, OfferState.PROCESSED);
            Agent agent = r.agents.get(jid);
            agent.addChatRoom(p.offer.getRoomJid());
            r.roomOrder.computeIfAbsent(jid, k -> new LinkedList<>()).add(p.offer.getRoomJid());
            acceptedAt.put(p.offer.getRoomJid(), System.currentTimeMillis());
            r.redis.fastPut(jid, agent);
        } else {
            status = "rejected";
            p.recipients.remove(jid);
            p.tried.add(jid);
        }
        StandIn.log(r.jid + ": offer " + q.attr("id") + " " + status + " by " + jid);
        Xml reply = ComponentConnection.reply(st, "result");
        reply.add("offer", NS).attr("id", q.attr("id")).add("status").text.append(status);
        c.send(reply);
        if (status.equals("accepted")) {
            send(r, status(r, p.offer.getOfferRequestorJid(), p.offer.getId(), jid, status));
        } else if (status.equals("rejected") && p.recipients.isEmpty()) {
            dispatch(p);
        }
    }

    /** The agent holding the offer went away or could not be reached: the offer goes on to another agent. */
    private void drop(Pending p, String jid) {
        p.recipients.remove(jid);
        p.tried.add(jid);
        if (p.recipients.isEmpty()) {
            dispatch(p);
        }
    }

    /**
     * An agent's chat ends when no "agent-" occupant (the nick the project's agents and bot use) is left in the
     * room, or the room is gone: asks the MUC service for the occupants of the rooms agents hold.
     */
    private synchronized void watchRooms() {
        for (Roster r : rosters.values()) {
            for (Agent agent : r.agents.values()) {
                for (String room : agent.getChatRooms()) {
                    if (System.currentTimeMillis() - acceptedAt.getOrDefault(room, 0L) >= ROOM_WATCH_SEC * 4000) {
                        String iqId = UUID.randomUUID().toString();
                        roomIqs.put(iqId, room);
                        Xml iq = new Xml("iq", ComponentConnection.STREAM_NS).attr("type", "get").attr("id", iqId)
                                .attr("from", r.jid.substring(r.jid.indexOf('@') + 1)).attr("to", room);
                        iq.add("query", "http://jabber.org/protocol/disco#items");
                        send(r, iq);
                    }
                }
            }
        }
    }

    private void roomChecked(String room, Xml st) {
        Xml query = st.first("query");
        if ("result".equals(st.attr("type")) && query != null
                && query.children.stream().anyMatch(item -> String.valueOf(item.attr("name")).startsWith("agent-"))) {
            return;
        }
        for (Roster r : rosters.values()) {
            for (Agent agent : r.agents.values()) {
                if (agent.getChatRooms().contains(room)) {
                    agent.removeChatRoom(room);
                    r.roomOrder.get(agent.getJid()).remove(room);
                    r.redis.fastPut(agent.getJid(), agent);
                    StandIn.log(r.jid + ": no agent left in " + room + ": " + agent);
                    dispatchWaiting(r);
                }
            }
        }
    }

    private void offerAnswered(Xml st) {
        String room = roomIqs.remove(st.attr("id"));
        if (room != null) {
            roomChecked(room, st);
            return;
        }
        String[] sent = offerIqs.remove(st.attr("id"));
        if (sent != null && "error".equals(st.attr("type"))) {
            Pending p = offers.get(sent[0]);
            if (p != null && p.active() && p.recipients.contains(sent[1])) {
                StandIn.log(p.roster.jid + ": offer " + sent[0] + " could not reach " + sent[1]);
                drop(p, sent[1]);
            }
        }
    }

    private void dispatchWaiting(Roster r) {
        for (Pending p : new ArrayList<>(offers.values())) {
            if (p.roster == r && p.active() && p.recipients.isEmpty()) {
                dispatch(p);
            }
        }
    }

    /** Sends the offer to the agent(s) the roster's algorithm picks; with no agent free it waits. */
    private void dispatch(Pending p) {
        Roster r = p.roster;
        Offer o = p.offer;
        if (p.agentTimer != null) {
            p.agentTimer.cancel(false);
        }
        Set<String> busy = new HashSet<>();
        offers.values().stream().filter(Pending::active).forEach(x -> busy.addAll(x.recipients));
        List<Agent> free = new ArrayList<>();
        for (Agent agent : r.agents.values()) {
            String jid = agent.getJid();
            if (agent.canHandleMoreChats() && r.resources.containsKey(jid) && !busy.contains(jid) && !p.tried.contains(jid)
                    && !jid.equals(o.getExceptAgentJid())
                    && (o.getTargetAgentJid() == null || jid.equals(o.getTargetAgentJid()))
                    && (o.getDepartment() == null || agent.isMemberOf(o.getDepartment()))
                    && !agent.getChatRooms().contains(o.getRoomJid())) {
                free.add(agent);
            }
        }
        if (free.isEmpty()) {
            o.setState(OfferState.CREATED);
            StandIn.log(r.jid + ": offer " + o.getId() + " waits for a free agent");
            return;
        }
        List<Agent> chosen;
        if (r.algorithm == AgentSchedulerAlgorithm.MULTICAST) {
            chosen = free;
        } else if (r.algorithm == AgentSchedulerAlgorithm.LESS_BUSY) {
            chosen = Collections.singletonList(Collections.min(free, Comparator.comparingInt(Agent::getCurrentChatsCount)));
        } else if (r.algorithm == AgentSchedulerAlgorithm.ROUND_ROBIN) {
            List<Agent> all = new ArrayList<>(r.agents.values());
            int i = 0;
            while (!free.contains(all.get((r.nextAgent + i) % all.size()))) {
                i++;
            }
            chosen = Collections.singletonList(all.get((r.nextAgent + i) % all.size()));
            r.nextAgent = (r.nextAgent + i + 1) % all.size();
        } else {
            chosen = Collections.singletonList(free.get(random.nextInt(free.size())));
        }
        o.setState(OfferState.PENDING);
        o.setOfferAgent(chosen.get(0));
        o.touchOffer();
        for (Agent agent : chosen) {
            p.recipients.add(agent.getJid());
            String iqId = UUID.randomUUID().toString();
            offerIqs.put(iqId, new String[] {o.getId(), agent.getJid()});
            Xml iq = new Xml("iq", ComponentConnection.STREAM_NS).attr("type", "set").attr("id", iqId)
                    .attr("from", r.jid).attr("to", r.resources.get(agent.getJid()));
            iq.add("offer", NS).attr("id", o.getId())
                    .addText("timeout", Long.toString(o.getAgentOfferTimeoutSec()))
                    .addText("room", o.getRoomJid())
                    .addText("client-id", o.getClientId())
                    .addText("session-id", o.getSessionId())
                    .addText("department", o.getDepartment());
            StandIn.log(r.jid + ": offer " + o.getId() + " sent to " + agent.getJid());
            send(r, iq);
        }
        int round = ++p.round;
        p.agentTimer = timer.schedule(() -> agentTimedOut(p, round), o.getAgentOfferTimeoutSec(), TimeUnit.SECONDS);
    }

    private synchronized void agentTimedOut(Pending p, int round) {
        if (p.active() && p.round == round && !p.recipients.isEmpty()) {
            StandIn.log(p.roster.jid + ": offer " + p.offer.getId() + " not answered by " + p.recipients);
            revoke(p);
            p.tried.addAll(p.recipients);
            p.recipients.clear();
            dispatch(p);
        }
    }

    private synchronized void clientTimedOut(Pending p) {
        if (p.active()) {
            close(p, OfferState.CANCELED);
            StandIn.log(p.roster.jid + ": offer " + p.offer.getId() + " timed out");
            Xml iq = new Xml("iq", ComponentConnection.STREAM_NS).attr("type", "set").attr("id", UUID.randomUUID().toString())
                    .attr("from", p.roster.jid).attr("to", p.offer.getOfferRequestorJid());
            iq.add("offer-timedout", NS).attr("id", p.offer.getId());
            send(p.roster, iq);
        }
    }

    /** Ends the offer: timers stopped, agents still holding it told it is revoked. */
    private void close(Pending p, OfferState state) {
        p.offer.setState(state);
        for (ScheduledFuture<?> t : Arrays.asList(p.agentTimer, p.clientTimer)) {
            if (t != null) {
                t.cancel(false);
            }
        }
        revoke(p);
        p.recipients.clear();
    }

    private void revoke(Pending p) {
        for (String jid : p.recipients) {
            String full = p.roster.resources.get(jid);
            if (full != null) {
                send(p.roster, status(p.roster, full, p.offer.getId(), jid, "revoked"));
            }
        }
    }

    private static Xml status(Roster r, String to, String offerId, String agentJid, String status) {
        Xml iq = new Xml("iq", ComponentConnection.STREAM_NS).attr("type", "set").attr("id", UUID.randomUUID().toString())
                .attr("from", r.jid).attr("to", to);
        iq.add("offer", NS).attr("id", offerId).attr("agent-jid", agentJid).add("status").text.append(status);
        return iq;
    }

    private void send(Roster r, Xml stanza) {
        connections.get(r.jid.substring(r.jid.indexOf('@') + 1)).send(stanza);
    }
}
