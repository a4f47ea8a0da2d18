/*
 * Shared fixed texts, prefixes and default numeric limits; an interface holding only fields makes
 * each one implicitly public, static and final.
 */
package com.mimetro.touch.tbot.xmpp;

public interface TBotConstants {

    String AGENT_PREFIX = "agent-";

    String TBOT_PREFIX = "tbot-";

    String SESSION_IS_FINISHED = "Session is finished";

    /**
     * Format pattern with a single %s slot; the joined message below has the same shape.
     */
    String AGENT_HAS_LEFT_THE_CONVERSATION = "Agent %s has left the conversation";

    String AGENT_HAS_JOINED_THE_CONVERSATION = "Agent %s has joined the conversation";

    String COMMAND_IS_NOT_ALLOWED_HERE = "Command is not allowed here";

    String DEFAULT_USER_WAITING_TIME_MESSAGE = "Thanks for your patience, all our agents are currently busy. " +
    "The next available agent will assist you as soon as possible.";

    String SHOW_CARD = "showcard";

    /**
     * A fixed-offset zone ID in the custom form accepted by java.util.TimeZone.getTimeZone, two
     * hours ahead of GMT.
     */
    String TIME_ZONE = "GMT+2:00";

    int TIE_LAST_MESSAGES_COUNT = 5;

    int DEFAULT_USER_WAITING_TIME_OFFER_MSG = 20;

    int DEFAULT_USER_WAITING_TIME_OFFER_CARD = 60;

    int DEFAULT_SHOW_SM_CARD_TIMEOUT_MIN = 10;

    int DEFAULT_AGENT_WAIT_CLIENT_TIMEOUT_MIN = 10;

    int DEFAULT_TBOT_WAIT_CLIENT_TIMEOUT_MIN = 60;

    int DEFAULT_AGENT_INACTIVITY_TIMEOUT_SEC = 120;

    int DEFAULT_TAF_PULL_MESSAGES_PERIOD_SEC = 2;

    int DEFAULT_OFFER_CHECKER_COMMAND_PERIOD_SEC = 5;

    int DEFAULT_OFFER_CHECKER_COMMAND_CANCEL_TIME_SEC = 180;

    /**
     * The three inactivity steps work out to 120, 180 and 240 seconds.
     */
    int AGENT_INACTIVITY_TIMEOUT_PREFERRED_SEC = 2 * 60;

    int AGENT_INACTIVITY_TIMEOUT_WARN_SEC = 3 * 60;

    int AGENT_INACTIVITY_TIMEOUT_MAX_SEC = 4 * 60;

    int DEFAULT_AGENT_OFFER_TIMEOUT = 30000;

    int DEFAULT_CLIENT_OFFER_TIMEOUT = 120000;

    /**
     * 24 * 60 minutes, one full day.
     */
    int DEFAULT_ROOM_DESTROY_TIMEOUT_MIN = 24 * 60;

    int HISTORY_LIMIT = 50;

    int INVITE_AGENT_MAX_HOPS = 2;

}
