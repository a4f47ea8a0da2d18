/*
 * Fixed-body "reset" command whose constructor explicitly calls the parent's no-argument
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class ResetCommand extends AbstractCommand {

    private static final String BODY = "reset";

    public ResetCommand() {
        super();
    }

    @Override
    public String getBody() {
        return BODY;
    }

}
