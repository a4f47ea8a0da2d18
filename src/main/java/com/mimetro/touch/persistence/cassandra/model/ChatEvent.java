/*
 * Mutable bean for one event of a chat session: what happened (name, source, tag, description
 * text) and whom it belongs to (tenant, client, session), with optional extra key-value fields.
 * Every field has a plain getter and setter with no checks, so any of them may be null except
 * timestamp, which is a primitive long.
 */
package com.mimetro.touch.persistence.cassandra.model;

import java.util.Map;
import java.util.UUID;

/**
 * An event of a chat session. It is written to Cassandra and sent to Kafka as JSON, so the field
 * names are the JSON keys. The timestamp (epoch milliseconds) defaults to the creation time.
 */
public class ChatEvent {

    private String name;
    private String source;
    private String tag;
    private String descrption;
    private String tenantId;
    private String clientId;
    private String sessionId;
    /**
     * Set when the instance is built, so an event built early and sent later keeps the earlier
     * time unless setTimestamp is called.
     */
    private long timestamp = System.currentTimeMillis();
    /**
     * Unlike timestamp, no default is generated; it stays null until setUuid is called.
     */
    private UUID uuid;
    /**
     * Null until setFields is called; the setter keeps the caller's map itself, so later changes
     * to that map show here.
     */
    private Map<String, String> fields;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescrption() {
        return descrption;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }
}
