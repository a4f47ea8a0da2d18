/*
 * Mutable bean with a full URL and a thumbnail URL, each stored as given and null until set.
 */
package com.mimetro.touch.tbot.command.json;

/**
 * Attachment URLs sent to the bot as JSON.
 */
public class AttachmentData {

    private String url;
    private String thumbUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
