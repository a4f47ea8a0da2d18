/*
 * Command with the fixed body "continue-session" that relies on the parent's default constructor.
 */
package com.mimetro.touch.tbot.command;

public class ContinueSessionCommand extends AbstractCommand {

    private static final String BODY = "continue-session";

    @Override
    public String getBody() {
        return BODY;
    }

}
