/*
 * Request body that TieClient serialises with Gson, holding the user's text plus recent messages.
 * The default queue keeps at most five messages and evicts the oldest on overflow. A queue given
 * through the constructor or setter keeps its own limits.
 */
package com.mimetro.touch.tbot.tie;

import com.google.common.collect.EvictingQueue;

import java.util.Queue;

public class TieRequest {
    private String text;
    private Queue<String> lastMessages = EvictingQueue.create(5);

    public TieRequest() {
    }

    public TieRequest(String text, Queue<String> lastMessages) {
        this.text = text;
        this.lastMessages = lastMessages;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Queue<String> getLastMessages() {
        return lastMessages;
    }

    public void setLastMessages(Queue<String> lastMessages) {
        this.lastMessages = lastMessages;
    }
}
