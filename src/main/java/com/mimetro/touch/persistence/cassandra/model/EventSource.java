/*
 * Names the three sources an event can come from: agent, bot or client, each value equal to its
 * identifier.
 */
package com.mimetro.touch.persistence.cassandra.model;

public interface EventSource {
    public static final String AGENT = "AGENT";
    public static final String BOT = "BOT";
    public static final String CLIENT = "CLIENT";
}
