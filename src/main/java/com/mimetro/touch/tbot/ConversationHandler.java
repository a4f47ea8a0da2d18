package com.mimetro.touch.tbot;

/**
 * Who holds the current conversation.
 */
public enum ConversationHandler {
    BOT,

    AGENT
}
