/*
 * Maps one row of the invites_history table to an object recording a chat invitation: the agent's
 * nickname, the session, optional user metadata and app, a status, a start time, a room JID, a
 * client and a tenant. Hibernate fills the id on save, and onCreate fills a missing start time
 * just before the first insert, so callers set only the data fields through the setters. The
 * getters and setters only read and write fields, and toString prints a subset of them.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.model.enums.InvitationStatus;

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
 * The persistent class for the invites_history database table.
 *
 */
@Entity
@Table(name = "invites_history")
public class ChatInvitesHistoryEntity {

    /**
     * Hibernate's "uuid" strategy generates a 32-character hex string, which is why the column
     * length is 32. Callers need not set the id before saving.
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "id", unique = true, length = 32)
    private String id;

    /**
     * Declared NOT NULL with room for 255 characters, so the nickname must be set before the
     * entity is saved.
     */
    @Column(name = "agent_nickname", nullable = false, length = 255)
    private String agentNickname;

    /**
     * Also NOT NULL, and sized at 32 characters like the generated id column; a longer session id
     * will not fit the column as mapped.
     */
    @Column(name = "session_id", nullable = false, length = 32)
    private String sessionId;

    /**
     * Optional free-form text, capped at 512 characters by the mapping.
     */
    @Column(name = "user_meta", length = 512)
    private String userMeta;

    /**
     * Optional, capped at 64 characters.
     */
    @Column(name = "app", length = 64)
    private String app;

    /**
     * Stored by constant name, so renaming an InvitationStatus constant leaves existing rows
     * unreadable. The longest name must fit in 32 characters.
     */
    @Column(name = "status", length = 32)
    @Enumerated(EnumType.STRING)
    private InvitationStatus status;

    @Column(name = "started_date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startedDate;

    /**
     * No length is given here or on client_id, so JPA's default of 255 characters applies to both.
     */
    @Column(name = "room_jid")
    private String roomJid;

    @Column(name = "client_id")
    private String clientId;

    /**
     * Sized at 32 characters, the same width as the id and session_id columns.
     */
    @Column(name = "tenant_id", length = 32)
    private String tenantId;

    /**
     * Runs only just before the first insert. A started date set by the caller is kept; otherwise
     * the insert time is used, so the non-null started_date column is never left empty.
     */
    @PrePersist
    protected void onCreate() {
        if (startedDate == null) {
            startedDate = new Date();
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgentNickname() {
        return this.agentNickname;
    }

    public void setAgentNickname(String agentNickname) {
        this.agentNickname = agentNickname;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserMeta() {
        return this.userMeta;
    }

    public void setUserMeta(String userMeta) {
        this.userMeta = userMeta;
    }

    public String getApp() {
        return this.app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public InvitationStatus getStatus() {
        return this.status;
    }

    public void setStatus(InvitationStatus status) {
        this.status = status;
    }

    public Date getStartedDate() {
        return this.startedDate;
    }

    /**
     * Setting this before the first save overrides the insert time that onCreate would otherwise
     * supply.
     */
    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public String getRoomJid() {
        return this.roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        // Prints id, agentNickname, sessionId, userMeta, app, status and startedDate only;
        // roomJid, clientId and tenantId are left out of the text.
        final StringBuilder sb = new StringBuilder("ChatInvitesHistoryEntity [");

        // Null fields appear as the word "null", and startedDate is printed with Date's own
        // toString format.
        sb.append("id=")
                .append(this.id)
                .append(", agentNickname=")
                .append(this.agentNickname)
                .append(", sessionId=")
                .append(this.sessionId)
                .append(", userMeta=")
                .append(this.userMeta)
                .append(", app=")
                .append(this.app)
                .append(", status=")
                .append(this.status)
                .append(", startedDate=")
                .append(this.startedDate)
                .append("]");

        return sb.toString();
    }
}
