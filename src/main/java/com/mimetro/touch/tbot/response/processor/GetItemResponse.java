package com.mimetro.touch.tbot.response.processor;

import java.util.List;

/**
 * The items of a get-items reply and one action per item, written as JSON.
 */
public class GetItemResponse {

    private List<String> items;
    private List<ActionResponse> actions;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<ActionResponse> getActions() {
        return actions;
    }

    public void setActions(List<ActionResponse> actions) {
        this.actions = actions;
    }
}
