/*
 * Fixed-body "agent-non-business-hour" command; its constructor passes an empty string to the
 * parent constructor.
 */
package com.mimetro.touch.tbot.command;

public class AgentNonBusinessHourCommand extends AbstractCommand {

    private static final String BODY = "agent-non-business-hour";

    public AgentNonBusinessHourCommand(){
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
