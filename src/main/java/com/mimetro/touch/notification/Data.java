/*
 * Immutable pair of tenant id and room JID with no setters; NotificationMessage nests it under its
 * data field.
 */
package com.mimetro.touch.notification;

public class Data {
    private String tenantId;
    private String roomJid;

    public Data(String tenantId, String roomJid) {
        this.tenantId = tenantId;
        this.roomJid = roomJid;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getRoomJid() {
        return roomJid;
    }
}
