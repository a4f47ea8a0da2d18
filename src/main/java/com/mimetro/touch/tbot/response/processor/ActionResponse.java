/*
 * An immutable name and value pair: both are set once by the constructor and only read afterwards.
 */
package com.mimetro.touch.tbot.response.processor;

/**
 * One selectable action of a get-items reply.
 */
public class ActionResponse {

    private String name;
    private String value;

    public ActionResponse(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
