/*
 * Fixed-body "agent-not-found" command; its constructor passes an empty string to the parent
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class AgentNotFoundCommand extends AbstractCommand {

    private static final String BODY = "agent-not-found";

    public AgentNotFoundCommand() {
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
