package com.mimetro.touch.tbot.command;

/**
 * Tells the bot how long the client has been idle, e.g. ":idle-time 1".
 */
public class IdleTimeCommand extends AbstractCommand {

    private static final String BODY = "idle-time";

    public IdleTimeCommand(long time) {
        super(Long.toString(time));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
