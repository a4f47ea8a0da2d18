package com.mimetro.touch.tbot;

/**
 * The {@link SessionStatus} entity is used to encapsulate session statuses.
 */
public enum SessionStatus {
    /**
     * none.
     */
    NONE,

    /**
     * new.
     */
    NEW,

    /**
     * alive.
     */
    ALIVE
}
