package com.mimetro.touch.tbot;

/**
 * holds an agent status.
 */
public enum AgentStatus {
    /**
     * chat.
     */
    chat,
    /**
     * away.
     */
    away,
    /**
     * xa.
     */
    xa,
    /**
     * dnd.
     */
    dnd,
    /**
     * online.
     */
    online,
    /**
     * offline.
     */
    offline,
    /**
     * standby.
     */
    standby
}
