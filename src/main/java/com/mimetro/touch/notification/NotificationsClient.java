/*
 * Declares only a static logger and has no other fields or methods.
 */
package com.mimetro.touch.notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationsClient {
    private static final Logger log = LoggerFactory.getLogger(NotificationsClient.class);


}
