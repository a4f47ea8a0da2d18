package com.mimetro.touch.tbot.command;

/**
 * A command whose parameter is a JSON document; its body starts with "json".
 */
public abstract class AbstractJsonCommand extends AbstractCommand {

    public AbstractJsonCommand() {
        super();
    }
}
