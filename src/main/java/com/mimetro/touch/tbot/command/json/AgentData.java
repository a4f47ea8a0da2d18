/*
 * Mutable bean holding an agent's name and roster text, both null until set.
 */
package com.mimetro.touch.tbot.command.json;

/**
 * Agent details sent to the bot as JSON.
 */
public class AgentData {

    private String name;
    private String roster;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoster() {
        return roster;
    }

    public void setRoster(String roster) {
        this.roster = roster;
    }
}
