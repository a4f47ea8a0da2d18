/*
 * Maps one chat session row. It holds the caller-supplied session id plus tenant and client ids as
 * plain strings rather than entity links. It also holds an optional chatroom jid, bot jid, client
 * type and user metadata, a required state, and start and end timestamps. The primary key is a
 * separate Hibernate-generated uuid, so sessionId is neither the key nor declared unique. On first
 * persist, onCreate fills in the start time when the caller left it empty.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.model.enums.ChatSessionState;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A chat session of a client with a tenant's bot.
 */
@Entity
@Table(name = "chat_session")
public class ChatSessionEntity {

    /**
     * Generated on persist and distinct from sessionId, which ChatSessionSpecs.sessionId filters
     * on.
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "id", unique = true, length = 32)
    private String id;

    /**
     * No unique constraint, so keeping one row per session id is left to the callers.
     */
    @Column(name = "session_id", nullable = false, length = 32)
    private String sessionId;

    /**
     * A plain string, not a link to TenantEntity, so no foreign key ties a session to an existing
     * tenant.
     */
    @Column(name = "tenant_id", nullable = false, length = 32)
    private String tenantId;

    @Column(name = "client_id", nullable = false)
    private String clientId;

    @Column(name = "chatroom_jid")
    private String chatroomJid;

    @Column(name = "bot_jid")
    private String botJid;

    @Column(name = "client_type", length = 64)
    private String clientType;

    /**
     * Free-form text of up to 4096 characters.
     */
    @Column(name = "user_meta", length = 4096)
    private String userMeta;

    /**
     * Stored by name, ACTIVE or TERMINATED. It is required and onCreate does not default it, so it
     * must be set before the first save.
     */
    @Column(name = "state", nullable = false, length = 32)
    @Enumerated(EnumType.STRING)
    private ChatSessionState state;

    @Column(name = "started_date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startedDate;

    /**
     * Nullable, unlike startedDate.
     */
    @Column(name = "ended_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date endedDate;

    /**
     * getAliveSessionId reads startedDate, so a new session gets the current time.
     */
    @PrePersist
    protected void onCreate() {
        // Only a missing value is filled, so a start time the caller set before saving, for
        // example one copied from an earlier record, is kept.
        if (startedDate == null) {
            startedDate = new Date();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChatroomJid() {
        return chatroomJid;
    }

    public void setChatroomJid(String chatroomJid) {
        this.chatroomJid = chatroomJid;
    }

    public String getBotJid() {
        return botJid;
    }

    public void setBotJid(String botJid) {
        this.botJid = botJid;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getUserMeta() {
        return userMeta;
    }

    public void setUserMeta(String userMeta) {
        this.userMeta = userMeta;
    }

    public ChatSessionState getState() {
        return state;
    }

    public void setState(ChatSessionState state) {
        this.state = state;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public Date getEndedDate() {
        return endedDate;
    }

    public void setEndedDate(Date endedDate) {
        this.endedDate = endedDate;
    }
}
