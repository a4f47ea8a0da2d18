package com.mimetro.touch.tbot.command;

/**
 * Hands the result of an integration action to the bot: the action name, a space, then the
 * response JSON.
 */
public class ActionDataCommand extends AbstractJsonCommand {

    private static final String BODY = "json action-data";

    public ActionDataCommand(String name, String payload) {
        this.setParameter(name + " " + payload);
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
