/*
 * Bot state: either none, or waiting for the client to reconnect.
 */
package com.mimetro.touch.tbot;

public enum BotStatus {
    NONE,

    WAITING_FOR_CLIENT_RECONNECT
}
