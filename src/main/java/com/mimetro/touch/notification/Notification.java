/*
 * Holds a title and body given to the constructor; with no setters, both keep those values, and
 * either may be null.
 */
package com.mimetro.touch.notification;

/**
 * The visible part of a push notification.
 */
public class Notification {
    private String title;
    private String body;

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
