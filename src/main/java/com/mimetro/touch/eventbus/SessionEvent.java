package com.mimetro.touch.eventbus;

/**
 * An event of one chat session; the payload is what the handlers' filters test.
 */
public class SessionEvent extends Event {

    private final String sessionId;

    public SessionEvent(String sessionId, Object payload) {
        super(payload);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
