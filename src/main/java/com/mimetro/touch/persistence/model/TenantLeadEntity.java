/*
 * Maps one lead a client left for a tenant to a row of tenant_lead. A row holds a required
 * timestamp, tenant, client and session ids, and a lead payload of up to 8192 characters. The ids
 * are plain strings with no foreign keys, so a lead can be stored even when no matching session
 * row exists. Its primary key is a 32-character uuid generated by Hibernate.
 */
package com.mimetro.touch.persistence.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A lead a client left for a tenant during a chat session.
 */
@Entity
@Table(name = "tenant_lead")
public class TenantLeadEntity {

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "id", unique = true, length = 32)
    private String id;

    /**
     * Required and, unlike ChatSessionEntity.startedDate, not filled in automatically, so callers
     * must set it before saving.
     */
    @Column(name = "time", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date time;

    /**
     * Nullable, like the client and session ids, so a lead can be saved with only a time.
     */
    @Column(name = "tenant_id", length = 32)
    private String tenantId;

    @Column(name = "client_id")
    private String clientId;

    @Column(name = "session_id", length = 32)
    private String sessionId;

    /**
     * Optional text payload, with no format checked here.
     */
    @Column(name = "lead_data", length = 8192)
    private String leadData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLeadData() {
        return leadData;
    }

    public void setLeadData(String leadData) {
        this.leadData = leadData;
    }
}
