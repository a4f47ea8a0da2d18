/*
 * Gson target for the TIE reply; the field name matches the "intents_result" JSON key it is filled
 * from.
 */
package com.mimetro.touch.tbot.tie;

public class TieResponse {
    private IntentsResult intents_result;

    public IntentsResult getIntents_result() {
        return intents_result;
    }

    public void setIntents_result(IntentsResult intents_result) {
        this.intents_result = intents_result;
    }
}
