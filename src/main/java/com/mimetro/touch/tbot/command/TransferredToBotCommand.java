package com.mimetro.touch.tbot.command;

/**
 * Tells the bot that the conversation came back to it from an agent.
 */
public class TransferredToBotCommand extends AbstractCommand {

    private static final String BODY = "transferred-to-bot";

    public TransferredToBotCommand() {
        super("");
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
