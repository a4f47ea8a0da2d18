package com.mimetro.touch.tbot.response.processor;

/**
 * A response processor that can also serve the private chat; the flag says which one this
 * instance serves.
 */
public abstract class AbstractPrivateResponseProcessor implements ResponseProcessor {

    private boolean privateChat;

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }
}
