package com.mimetro.touch.tbot;

/**
 * A bot that answers a user's message with its reply text.
 */
public abstract class AbstractBot {

    private final String name;

    protected AbstractBot(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String reply(String user, String msg);
}
