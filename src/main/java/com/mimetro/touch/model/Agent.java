/*
 * Holds one chat agent: its identity, department membership, open chat rooms, presence state and
 * chat limit. Identity is the jid together with the rosterJid, which equals and hashCode both
 * compare. canHandleMoreChats combines the state with the chat-room count and maxChats to decide
 * whether the agent can take another chat. addChatRoom and removeChatRoom change the room set and
 * log only when it actually changes.
 */
package com.mimetro.touch.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class Agent {
    private static final Logger log = Logger.getLogger(Agent.class.getCanonicalName());

    // Agent Jid
    private String jid;
    // Agent's RosterJid
    private String rosterJid;
    // The departments that the agent is part of.
    private Set<String> departments = new HashSet<>();
    // The chat rooms of the agent.
    private Set<String> chatRooms = new HashSet<>();

    /**
     * Stays null until setState is called, and canHandleMoreChats returns false while it is null.
     */
    private AgentState state;
    //Max allowed chats that the agent can handle
    private Integer maxChats;

    private boolean agentStatusUpdateRequested;

    public Agent() {
    }

    public Agent(String jid, String rosterJID, Set<String> departments) {
        this.jid = jid;
        this.rosterJid = rosterJID;
        // Stores the given set itself, replacing the empty default set.
        this.departments = departments;
    }

    /**
     * Requires state chat, and null maxChats means no limit: with maxChats 3, two rooms give true
     * and three rooms give false.
     */
    public synchronized boolean canHandleMoreChats() {
        return this.state == AgentState.chat && (maxChats == null || chatRooms.size() < maxChats);
    }

    public String getJid() {
        return jid;
    }

    public Set<String> getDepartments() {
        return departments;
    }

    public Date getLastUpdateSendTime() {
        return lastUpdateSendTime;
    }

    public void setLastUpdateSendTime(Date lastUpdateSendTime) {
        this.lastUpdateSendTime = lastUpdateSendTime;
    }

    private Date lastUpdateSendTime;

    public Integer getMaxChats() {
        return maxChats;
    }

    public void setMaxChats(Integer maxChats) {
        this.maxChats = maxChats;
    }

    public AgentState getState() {
        return state;
    }

    public void setState(AgentState state) {
        this.state = state;
    }

    public String getRosterJid() {
        return rosterJid;
    }

    public boolean isMemberOf(String department) {
        return departments.contains(department);
    }

    /**
     * Returns the live set, so changes made by the caller alter this agent without the logging in
     * addChatRoom.
     */
    public Set<String> getChatRooms() {
        return chatRooms;
    }

    public int getCurrentChatsCount() {
        return chatRooms.size();
    }

    /**
     * Add chat room into agent's set of chat rooms
     *
     * @param roomJid
     */
    public void addChatRoom(String roomJid) {
        // Set.add returns false for a room already present, so duplicates are neither stored twice
        // nor logged.
        if (chatRooms.add(roomJid)) {
            log.info("Added chat room " + roomJid + " for agent " + jid);
        }
    }

    /**
     * Remove chat room from agent's set of chat rooms
     *
     * @param roomJid
     */
    public void removeChatRoom(String roomJid) {
        // Removing an absent room returns false and logs nothing.
        if (chatRooms.remove(roomJid)) {
            log.info("Removed chat room " + roomJid + " for agent " + jid);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares; both must be non-null, which the
        // no-argument constructor does not ensure.
        int result = jid.hashCode();
        result = 31 * result + rosterJid.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Agent agent = (Agent) o;

        if (!jid.equals(agent.jid)) return false;
        return rosterJid.equals(agent.rosterJid);
    }

    @Override
    public String toString() {
        return "Agent{jid=" + jid +
                ", rosterJid=" + rosterJid +
                ", departments=" + departments +
                ", state=" + state +
                ", maxChats=" + maxChats +
                ", currentChats=" + chatRooms.size() +
                '}';
    }
}
