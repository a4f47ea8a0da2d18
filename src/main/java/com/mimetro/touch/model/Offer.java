package com.mimetro.touch.model;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Ordered by createdAt, equal and hashed by id.
 */
public class Offer implements Comparable {
    // Time when offer was created
    private long createdAt;
    // Number of seconds until agent offer timeout
    private long agentOfferTimeoutSec;
    // Number of seconds until client offer timeout
    private long clientOfferTimeoutSec;
    // Offer Id
    private String id;
    // Agent's rosterJid
    private String rosterJid;

    // Time when offer was sent to agent to accept
    private long offerSendTimestamp;
    // Offer state
    private volatile OfferState state;
    // Agent which is an offer for
    private Agent offerAgent;

    // Client JID
    private String clientJid;
    // JID of bot sending offer
    private String offerRequestorJid;
    // Room Jid
    private String roomJid;
    // ClientId
    private String clientId;
    // Session id which corresponds to chat session
    private String sessionId;
    // Desired department
    private String department;
    // Algorithm name used for this offer (depending on it, offer will be handled differently)
    private AgentSchedulerAlgorithm algorithm;
    // Agent to which the offer was sent
    private String targetAgentJid;
    // ExceptAgent - an agent who had previously handled chat. Skip him on chat transfer or following chat requests
    private String exceptAgentJid;
    // transfer reason if this is a transfer request
    private String transferReason;
    // true if multicast offer
    private boolean multicast;

    /**
     * Leaves id, rosterJid and state null; set id before using equals or hashCode.
     */
    public Offer() {

    }

    public Offer(String targetAgentJid, String rosterJid, String clientJid, String offerRequestorJid,
                 String roomJid, String clientId, String sessionId, String department, String transferReason, long agentOfferTimoutSec, long clientOfferTimoutSec) {
        this.targetAgentJid = targetAgentJid;
        this.rosterJid = rosterJid;
        this.clientJid = clientJid;
        this.offerRequestorJid = offerRequestorJid;
        this.roomJid = roomJid;
        this.clientId = clientId;
        this.sessionId = sessionId;
        this.department = department;
        this.agentOfferTimeoutSec = agentOfferTimoutSec;
        this.clientOfferTimeoutSec = clientOfferTimoutSec;
        this.transferReason = transferReason;
        // Epoch milliseconds; these drive the client timeout and the ordering.
        this.createdAt = System.currentTimeMillis();
        this.state = OfferState.CREATED;
        // A random UUID gives each new offer its own identity for equals.
        this.id = UUID.randomUUID().toString();
        this.multicast = false;
    }

    public synchronized void setOfferAgent(Agent offerAgent) {
        this.offerAgent = offerAgent;
    }


    public boolean isAgentOfferTimedOut() {
        // Measured from the last touchOffer. With a 30 s timeout, sent at 1000 and now 31000, it
        // is timed out (>=). Before any touch the timestamp is 0, so this is true.
        return System.currentTimeMillis() - this.offerSendTimestamp >= TimeUnit.SECONDS.toMillis(agentOfferTimeoutSec);
    }

    public boolean isClientOfferTimedOut() {
        // Measured from creation, not from sending. At exactly clientOfferTimeoutSec*1000 ms it
        // already counts as timed out.
        return System.currentTimeMillis() - this.createdAt >= TimeUnit.SECONDS.toMillis(clientOfferTimeoutSec);
    }

    public String getOfferTypeName() {
        return this.isMulticast() ? "multicast-offer" : "offer";
    }

    public void touchOffer() {
        // Restarts the agent timeout window; call it each time the offer is sent to an agent.
        this.offerSendTimestamp = System.currentTimeMillis();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getAgentOfferTimeoutSec() {
        return agentOfferTimeoutSec;
    }

    public void setAgentOfferTimeoutSec(long agentOfferTimeoutSec) {
        this.agentOfferTimeoutSec = agentOfferTimeoutSec;
    }

    public long getClientOfferTimeoutSec() {
        return clientOfferTimeoutSec;
    }

    public void setClientOfferTimeoutSec(long clientOfferTimeoutSec) {
        this.clientOfferTimeoutSec = clientOfferTimeoutSec;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRosterJid() {
        return rosterJid;
    }

    public void setRosterJid(String rosterJid) {
        this.rosterJid = rosterJid;
    }

    public long getOfferSendTimestamp() {
        return offerSendTimestamp;
    }

    public void setOfferSendTimestamp(long offerSendTimestamp) {
        this.offerSendTimestamp = offerSendTimestamp;
    }

    public OfferState getState() {
        return state;
    }

    public void setState(OfferState state) {
        this.state = state;
    }

    public Agent getOfferAgent() {
        return offerAgent;
    }

    public String getClientJid() {
        return clientJid;
    }

    public void setClientJid(String clientJid) {
        this.clientJid = clientJid;
    }

    public String getOfferRequestorJid() {
        return offerRequestorJid;
    }

    public void setOfferRequestorJid(String offerRequestorJid) {
        this.offerRequestorJid = offerRequestorJid;
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public AgentSchedulerAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AgentSchedulerAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public String getTargetAgentJid() {
        return targetAgentJid;
    }

    public void setTargetAgentJid(String targetAgentJid) {
        this.targetAgentJid = targetAgentJid;
    }

    public String getExceptAgentJid() {
        return exceptAgentJid;
    }

    public void setExceptAgentJid(String exceptAgentJid) {
        this.exceptAgentJid = exceptAgentJid;
    }

    public String getTransferReason() {
        return transferReason;
    }

    public void setTransferReason(String transferReason) {
        this.transferReason = transferReason;
    }

    public boolean isMulticast() {
        return multicast;
    }

    public void setMulticast(boolean multicast) {
        this.multicast = multicast;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Offer) {
            Offer anotherOffer = (Offer) o;
            // Earlier offers come first. Offers created in the same millisecond compare as 0, so a
            // comparator-based sorted set keeps only one of them.
            return Long.compare(this.getCreatedAt(), anotherOffer.getCreatedAt());
        }
        // Against any non-Offer this returns -1, placing this offer first.
        return -1;
    }

    @Override
    public int hashCode() {
        // Hashed by the id alone, as equals compares it.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Offer offer = (Offer) o;

        // Only the id decides equality; the other fields are ignored.
        return id.equals(offer.getId());
    }

}
