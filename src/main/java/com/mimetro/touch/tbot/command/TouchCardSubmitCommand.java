package com.mimetro.touch.tbot.command;

/**
 * Hands the data of a submitted touch card to the bot.
 */
public class TouchCardSubmitCommand extends AbstractJsonCommand {

    private static final String BODY = "json tcard-submit";

    public TouchCardSubmitCommand(String payload) {
        this.setParameter(payload);
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
