package com.mimetro.touch.tbot.command;

/**
 * Tells the bot that an agent offer is still pending, with a message for the client.
 */
public class OfferPendingCommand extends AbstractCommand {

    private static final String BODY = "offer-pending";

    public OfferPendingCommand(String message) {
        super(message);
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
