/*
 * Fixed-body "agent-offer-created" command; its constructor passes an empty string to the parent
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class AgentOfferCreatedCommand extends AbstractCommand {

    private static final String BODY = "agent-offer-created";

    public AgentOfferCreatedCommand() {
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
