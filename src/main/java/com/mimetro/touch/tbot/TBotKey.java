/*
 * Immutable value key built from three strings, with equals, hashCode and toString all using the
 * same fields.
 */
package com.mimetro.touch.tbot;

import java.util.Objects;

/**
 * Identifies one tbot client: the same client, tenant and chat room give an equal key.
 */
public class TBotKey {

    private final String clientId;
    private final String tenantId;
    private final String chatRoomJid;

    public TBotKey(String clientId, String tenantId, String chatRoomJid) {
        this.clientId = clientId;
        this.tenantId = tenantId;
        this.chatRoomJid = chatRoomJid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a TBotKey.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TBotKey that = (TBotKey) o;
        // Objects.equals lets null fields match, so two keys that both lack a tenantId are equal.
        return Objects.equals(clientId, that.clientId)
                && Objects.equals(tenantId, that.tenantId)
                && Objects.equals(chatRoomJid, that.chatRoomJid);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; the final fields keep the hash fixed
        // while the key sits in a hash map.
        return Objects.hash(clientId, tenantId, chatRoomJid);
    }

    @Override
    public String toString() {
        return "TBotKey{clientId=" + clientId + ", tenantId=" + tenantId + ", chatRoomJid=" + chatRoomJid + "}";
    }
}
