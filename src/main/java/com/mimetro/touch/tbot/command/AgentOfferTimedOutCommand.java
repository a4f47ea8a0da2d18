/*
 * Fixed-body "agent-offer-timedout" command; its constructor passes an empty string to the parent
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class AgentOfferTimedOutCommand extends AbstractCommand {

    private static final String BODY = "agent-offer-timedout";

    public AgentOfferTimedOutCommand(){
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
