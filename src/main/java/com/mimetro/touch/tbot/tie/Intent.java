package com.mimetro.touch.tbot.tie;

/**
 * An intent TIE detected in the client's input, read from its JSON reply.
 */
public class Intent {

    private String original;
    private String category;

    public String getOriginal() {
        return original;
    }

    public String getCategory() {
        return category;
    }
}
