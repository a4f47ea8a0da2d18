/*
 * Wraps an arbitrary payload together with its creation time in epoch milliseconds.
 */
package com.mimetro.touch.eventbus;

public class Event {

    private final Object payload;

    private long createdAt;

    public Event(Object payload) {
        this.payload = payload;
        // Stamped at construction; setCreatedAt can override it, while the payload stays fixed.
        this.createdAt = System.currentTimeMillis();
    }

    public Object getPayload() {
        return payload;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

}
