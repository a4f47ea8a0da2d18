/*
 * JPA entity in the notification table pairing a chat room JID with a notification token; the id
 * comes from BaseEntity.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Entity which stores notification tokens for chat rooms.
 */
@Entity
@Table(name = "notification")
public class NotificationEntity extends BaseEntity {


    /**
     * Maps to the chatroom_jid column; required.
     */
    @Column(name = "chatroom_jid", nullable = false)
    private String roomJid;

    @Column(name = "token", nullable = false)
    private String token;

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Includes the inherited id with both fields.
     */
    @Override
    public String toString() {
        return "NotificationEntity{" +
               "id='" + getId() + "', " +
               "roomJid='" + roomJid + '\'' +
               ", token='" + token +
               '}';
    }
}
