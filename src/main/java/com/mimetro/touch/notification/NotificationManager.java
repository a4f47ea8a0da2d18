/*
 * Sends a notification message as an HTTP POST with a JSON body to the configured URL, using the
 * configured server key for authorization.
 */
package com.mimetro.touch.notification;

import com.mimetro.touch.notification.config.NotificationConfigBean;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationManager {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private NotificationConfigBean config;

    /**
     * Private, so instances can only be created from inside this class.
     */
    private NotificationManager(NotificationConfigBean config) {
        this.config = config;
    }

    public void sendNotification(NotificationMessage notificationMessage, String notificationToken) {
        // A new client is built for each call and closed in the finally block, whether or not the
        // request succeeds.
        HttpClient client = HttpClientBuilder.create().build();
        HttpPost post = new HttpPost(config.getUrl());
        post.setHeader("Content-type", "application/json");
        post.setHeader("Authorization", "key=" + config.getServerKey());
        String json = notificationMessage.toJson();
        StringEntity entity = new StringEntity(json, "UTF-8");
        post.setEntity(entity);
        try {
            log.info("Sending notification via HTTP: " + json);
            HttpResponse response = client.execute(post);
            log.info("Response: " + response.toString());
        } catch (IOException e) {
            // An IOException is printed to standard error and not rethrown, so the method returns
            // normally either way.
            e.printStackTrace();
        } finally {
            HttpClientUtils.closeQuietly(client);
        }
    }

}
