/*
 * Builds a push message from a title, body, tenant id, room JID and recipient, and turns it into
 * JSON.
 */
package com.mimetro.touch.notification;

import com.google.gson.Gson;

public class NotificationMessage {
    private Notification notification;
    private Data data;
    private String to;


    public NotificationMessage(String title, String body, String tenantId, String roomJid, String to) {
        this.notification = new Notification(title, body);
        this.data = new Data(tenantId, roomJid);
        this.to = to;
    }

    public Notification getNotification() {
        return notification;
    }

    public Data getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public String toJson() {
        // Gson writes the fields notification, data and to as JSON keys; a new Gson instance is
        // created on each call.
        Gson g = new Gson();
        return g.toJson(this);
    }
}
