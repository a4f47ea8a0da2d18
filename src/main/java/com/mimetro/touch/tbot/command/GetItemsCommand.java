/*
 * Fixed-body command "get-tbutton-items" that relies on the parent's default constructor.
 */
package com.mimetro.touch.tbot.command;

public class GetItemsCommand extends AbstractCommand {

    private static final String BODY = "get-tbutton-items";

    @Override
    public String getBody() {
        return BODY;
    }

}
