/*
 * String tags that sort events into broad kinds such as join, message, offer, transfer, presence
 * or conversation. Each value equals its identifier, so tags compare by exact, case-sensitive
 * string.
 */
package com.mimetro.touch.persistence.cassandra.model;

public interface EventTag {
    public static final String JOIN = "JOIN";
    public static final String LEFT = "LEFT";
    public static final String MESSAGE = "MESSAGE";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String OFFER = "OFFER";
    public static final String TRANSFER = "TRANSFER";
    public static final String PRESENCE = "PRESENCE";
    public static final String CRM = "CRM";
    public static final String BLP = "BLP";
    public static final String BLP_ERROR = "BLP_ERROR";
    public static final String CONVERSATION = "CONVERSATION";
}
