/*
 * Fixed-body "agent-joined" command; its constructor passes an empty string to the parent
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class AgentJoinedCommand extends AbstractCommand {

    private static final String BODY = "agent-joined";

    public AgentJoinedCommand(){
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
