package com.mimetro.touch.tbot.event;

/**
 * holds info about an event.
 */
public interface EventName {

    /**
     * agent joined.
     */
    public static final String AGENT_JOINED = "AGENT_JOINED";

    /**
     * agent left.
     */
    public static final String AGENT_LEFT = "AGENT_LEFT";

    /**
     * client left.
     */
    public static final String CLIENT_LEFT = "CLIENT_LEFT";

    /**
     * bot left.
     */
    public static final String BOT_LEFT = "BOT_LEFT";

    /**
     * bot's first message.
     */
    public static final String BOT_FIRST_MESSAGE = "BOT_FIRST_MESSAGE";

    /**
     * offer timed out.
     */
    public static final String OFFER_TIMEOUT = "OFFER_TIMEOUT";

    /**
     * offer action.
     */
    public static final String OFFER_ACTION = "OFFER_ACTION";

    /**
     * agent presence changed.
     */
    public static final String AGENT_PRESEMCE_CHANGED = "AGENT_PRESEMCE_CHANGED";

    /**
     * action called.
     */
    public static final String ACTION_CALL = "ACTION_CALL";


    /**
     * agent invited.
     */
    public static final String AGENT_INVITE = "AGENT_INVITE";


    /**
     * user meta received.
     */
    public static final String USER_META_RECEIVED = "USER_META_RECEIVED";

    /**
     * error calling action.
     */
    public static final String ACTION_CALL_ERROR = "ACTION_CALL_ERROR";

    /**
     * bot conversation start.
     */
    public static final String BOT_CONVERSATION_START = "BOT_CONVERSATION_START";

    /**
     * bot conversation end.
     */
    public static final String BOT_CONVERSATION_END = "BOT_CONVERSATION_END";

    /**
     * agent conversation start.
     */
    public static final String AGENT_CONVERSATION_START = "AGENT_CONVERSATION_START";

    /**
     * agent conversation end.
     */
    public static final String AGENT_CONVERSATION_END = "AGENT_CONVERSATION_END";

}
