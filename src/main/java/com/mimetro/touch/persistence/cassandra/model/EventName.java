/*
 * String constants naming chat events, where each value equals its own identifier, so a stored
 * name maps back to its constant by exact, case-sensitive string comparison. Blank lines group
 * them: join, leave, offer, presence and action events; start and end markers for bot and agent
 * conversations; follow-up, lead and tcard message events; agent message and presence; transfer
 * request, accept and reject; and agent session termination. As compile-time constants, the values
 * are inlined into the classes that use them, so changing one requires recompiling those classes.
 */
package com.mimetro.touch.persistence.cassandra.model;

public interface EventName {
    public static final String AGENT_JOINED = "AGENT_JOINED";
    public static final String AGENT_LEFT = "AGENT_LEFT";
    public static final String CLIENT_JOINED = "CLIENT_JOINED";
    public static final String CLIENT_LEFT = "CLIENT_LEFT";
    public static final String BOT_LEFT = "BOT_LEFT";
    public static final String BOT_FIRST_MESSAGE = "BOT_FIRST_MESSAGE";
    public static final String OFFER_TIMEOUT = "OFFER_TIMEOUT";
    public static final String OFFER_ACTION = "OFFER_ACTION";
    public static final String AGENT_PRESENCE_CHANGED = "AGENT_PRESENCE_CHANGED";
    public static final String ACTION_CALL = "ACTION_CALL";
    public static final String AGENT_INVITE = "AGENT_INVITE";
    public static final String CANCEL_OFFER = "CANCEL_OFFER";
    public static final String USER_META_RECEIVED = "USER_META_RECEIVED";
    public static final String USER_PROFILE_DATA_RECEIVED = "USER_PROFILE_DATA_RECEIVED";
    public static final String ACTION_CALL_ERROR = "ACTION_CALL_ERROR";

    /**
     * Start and end events come in bot and agent pairs, but nothing here ensures that an end
     * follows a start.
     */
    public static final String BOT_CONVERSATION_START = "BOT_CONVERSATION_START";
    public static final String BOT_CONVERSATION_END = "BOT_CONVERSATION_END";
    public static final String AGENT_CONVERSATION_START = "AGENT_CONVERSATION_START";
    public static final String AGENT_CONVERSATION_END = "AGENT_CONVERSATION_END";

    public static final String FOLLOW_UP_CHAT = "FOLLOW_UP_CHAT";
    public static final String TENANT_LEAD = "TENANT_LEAD";
    public static final String AGENT_TCARD_MESSAGE = "AGENT_TCARD_MESSAGE";

    public static final String AGENT_MESSAGE = "AGENT_MESSAGE";
    public static final String AGENT_PRESENCE = "AGENT_PRESENCE";

    /**
     * The three transfer events share the TRANSFER prefix, which matches the TRANSFER value in
     * EventTag.
     */
    public static final String TRANSFER_REQUEST = "TRANSFER_REQUEST";
    public static final String TRANSFER_ACCEPT = "TRANSFER_ACCEPT";
    public static final String TRANSFER_REJECT = "TRANSFER_REJECT";

    public static final String AGENT_SESSION_TERMINATE = "AGENT_SESSION_TERMINATE";

}
