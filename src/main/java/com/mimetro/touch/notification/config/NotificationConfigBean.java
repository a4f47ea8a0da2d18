package com.mimetro.touch.notification.config;

/**
 * Where push notifications are posted and the server key sent with them.
 */
public class NotificationConfigBean {

    private String url;
    private String serverKey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }
}
