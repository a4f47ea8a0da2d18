package com.mimetro.touch.tbot.command;

import com.google.common.base.Strings;

/**
 * Sent to the bot as ":" + body, followed by a space and the parameter when there is one, e.g.
 * ":idle-time 1" or ":reset".
 */
public abstract class AbstractCommand implements Command {

    private static final String COMMAND_PREFIX = ":";

    private String parameter;

    public AbstractCommand() {
    }

    public AbstractCommand(String parameter) {
        this.parameter = parameter;
    }

    public abstract String getBody();

    protected void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return Strings.isNullOrEmpty(parameter) ? COMMAND_PREFIX + getBody() : COMMAND_PREFIX + getBody() + " " + parameter;
    }
}
