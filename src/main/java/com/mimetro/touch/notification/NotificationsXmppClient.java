/*
 * Contains just a static logger and no other members or behavior.
 */
package com.mimetro.touch.notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationsXmppClient {
    private static final Logger log = LoggerFactory.getLogger(NotificationsXmppClient.class);

}
