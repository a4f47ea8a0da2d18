package com.mimetro.touch.tbot.event;

/**
 * holds info about an event tag.
 */
public interface EventTag {

    /**
     * join.
     */
    public static final String JOIN = "JOIN";

    /**
     * left.
     */
    public static final String LEFT = "LEFT";

    /**
     * message.
     */
    public static final String MESSAGE = "MESSAGE";

    /**
     * timed out.
     */
    public static final String TIMEOUT = "TIMEOUT";

    /**
     * offer.
     */
    public static final String OFFER = "OFFER";

    /**
     * presence.
     */
    public static final String PRESENCE = "PRESENCE";

    /**
     * crm.
     */
    public static final String CRM = "CRM";

    /**
     * blp.
     */
    public static final String BLP = "BLP";

    /**
     * blp error.
     */
    public static final String BLP_ERROR = "BLP_ERROR";

    /**
     * conversation.
     */
    public static final String CONVERSATION = "CONVERSATION";

}
