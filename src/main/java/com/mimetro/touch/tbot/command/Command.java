package com.mimetro.touch.tbot.command;

/**
 * A command for the ChatScript bot. Its toString() is the text sent to the bot.
 */
public interface Command {

    @Override
    String toString();
}
