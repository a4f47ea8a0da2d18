/*
 * Command with the fixed body "collect-user-profile" that relies on the parent's default
 * constructor.
 */
package com.mimetro.touch.tbot.command;

public class CollectUserProfileCommand extends AbstractCommand {

    private static final String BODY = "collect-user-profile";

    @Override
    public String getBody() {
        return BODY;
    }

}
