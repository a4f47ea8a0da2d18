/*
 * String keys naming fields of chat event payloads, split by blank lines into conversation,
 * client, agent and transfer-offer groups. Interface fields are implicitly public static final, so
 * the written modifiers change nothing.
 */
package com.mimetro.touch.persistence.cassandra.model;

public interface ChatEventFieldName {
    public static final String CONVERSATION_ID = "conversationId";
    public static final String IS_RESOLVED = "isResolved";

    public static final String CLIENT_DEVICE = "device";
    public static final String LEAD_DATA = "leadData";

    public static final String AGENT_JID = "agentJid";
    public static final String TCARD_NAME = "tcardName";
    public static final String PRESENCE = "presence";
    public static final String MAX_CHATS = "maxChats";

    public static final String OFFER_REQUESTOR_JID = "offerRequestorJid";
    public static final String TARGET_TRANSFER_AGENT_JID = "targetTransferAgentJid";
    public static final String OFFER_ID = "offerId";
    public static final String ROOM_JID = "roomJid";
    public static final String TRANSFER_REASON = "transferReason";
    public static final String OFFER_DEPARTMENT = "offerDepartment";


}
