package com.mimetro.touch.service;

/**
 * Device registration and push notifications for each user.
 */
public interface NotificationService {

    void registerDevice(String deviceToken, String userId);

    void sendNotification(String userId, String message, String title, String body, String chatId);

    void deleteRegisteredDevices(String userId);
}
