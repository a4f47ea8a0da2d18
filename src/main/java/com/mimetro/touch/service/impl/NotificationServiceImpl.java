/*
 * Stores one push-notification token per chat room and uses it to push chat messages to the device
 * registered for that room. registerDevice creates or updates the room's row, sendNotification
 * looks the token up and passes a built message to NotificationManager, and
 * deleteRegisteredDevices removes the room's rows. Each public method runs in its own transaction
 * because of the class-level annotation.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.notification.NotificationManager;
import com.mimetro.touch.notification.NotificationMessage;
import com.mimetro.touch.persistence.model.NotificationEntity;
import com.mimetro.touch.persistence.repository.NotificationRepository;
import com.mimetro.touch.service.NotificationService;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NotificationServiceImpl implements NotificationService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private NotificationRepository notificationRepository;

    @Autowired
    private NotificationManager notificationManager;

    @Override
    public void registerDevice(String roomJid, String notificationToken) {
        NotificationEntity notificationEntity;
        // A room that already has a token gets it replaced in place, so registering again keeps
        // one row per room and the latest token wins.
        if (notificationRepository.isToken4RoomExists(roomJid)) {
            notificationEntity = notificationRepository.findOneByRoomJid(roomJid);
            notificationEntity.setToken(notificationToken);
        } else {
            notificationEntity = new NotificationEntity();
            notificationEntity.setRoomJid(roomJid);
            notificationEntity.setToken(notificationToken);
        }

        notificationRepository.save(notificationEntity);
    }

    @Override
    public void sendNotification(final String message, final String author, final String tenantId, final String tenantName, final String roomJid) {
        String notificationToken = notificationRepository.findTokenByRoomJid(roomJid);
        // A room whose token is null or empty is only logged at debug level; nothing is sent and
        // no error is raised.
        if (Strings.isNullOrEmpty(notificationToken)) {
            log.debug("Room={} doesn't have any registered device (notification token is absent)", roomJid);
        } else {
            log.debug("Room={} : sending notification from {} to registered device={}", roomJid, author, notificationToken);
            // The title joins tenant name and author with a slash: tenant "Sales" and author "bob"
            // give "Sales/bob". The token goes into the message and is also passed as its own
            // argument.
            NotificationMessage notificationMessage = new NotificationMessage(tenantName + '/' + author, message, tenantId, roomJid, notificationToken);
            notificationManager.sendNotification(notificationMessage, notificationToken);
        }
    }

    @Override
    public void deleteRegisteredDevices(String roomJid) {
        notificationRepository.deleteAllByRoomJid(roomJid);
    }
}
