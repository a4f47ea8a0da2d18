package com.mimetro.touch.tbot.command;

/**
 * Sends the fixed body "start" and uses the implicit no-argument constructor.
 */
public class StartCommand extends AbstractCommand {

    private static final String BODY = "start";

    @Override
    public String getBody() {
        return BODY;
    }

}
