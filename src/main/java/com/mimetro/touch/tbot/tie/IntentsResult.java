package com.mimetro.touch.tbot.tie;

import java.util.List;

/**
 * The intents part of a TIE reply, best match first.
 */
public class IntentsResult {

    private List<Intent> intents;

    public List<Intent> getIntents() {
        return intents;
    }
}
