package com.mimetro.touch.tbot.event;

/**
 * holds info about an event source.
 */
public interface EventSource {

    /**
     * agent.
     */
    public static final String AGENT = "AGENT";

    /**
     * bot.
     */
    public static final String BOT = "BOT";

    /**
     * client.
     */
    public static final String CLIENT = "CLIENT";
}
