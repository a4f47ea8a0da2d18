/*
 * Gson target for the workgroup join reply; joinWorkgroupQueue returns only its chatroomJid, which
 * stays null if absent.
 */
package com.mimetro.touch.demo.api;

public class XmppChatroomResponse {
    private String chatroomJid;

    public XmppChatroomResponse() {

    }

    public XmppChatroomResponse(String chatroomJid) {
        this.chatroomJid = chatroomJid;
    }

    public String getChatroomJid() {
        return chatroomJid;
    }

    public void setChatroomJid(String chatroomJid) {
        this.chatroomJid = chatroomJid;
    }
}
