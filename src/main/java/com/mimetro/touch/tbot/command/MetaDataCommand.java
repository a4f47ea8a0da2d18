package com.mimetro.touch.tbot.command;

/**
 * Sends the client's user metadata JSON to the bot.
 */
public class MetaDataCommand extends AbstractJsonCommand {

    private static final String BODY = "json user-meta";

    public MetaDataCommand(String metaData) {
        this.setParameter(metaData);
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
