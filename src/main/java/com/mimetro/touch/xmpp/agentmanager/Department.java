/*
 * Immutable value holding a department's name and optional description, both set once by the
 * constructor and only read afterwards.
 */
package com.mimetro.touch.xmpp.agentmanager;

/**
 * A roster department; the description may be null.
 */
public class Department {

    private final String name;
    private final String description;

    public Department(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
