/*
 * Service contract for push notifications keyed by room JID: it registers a device token, sends a
 * message, and deletes the room's registered devices.
 */
package com.mimetro.touch.service;

public interface NotificationService {

    void registerDevice(String roomJid, String notificationToken);

    void sendNotification(String message, String author, String tenantId, String tenantName, String roomJid);

    void deleteRegisteredDevices(String roomJid);
}
