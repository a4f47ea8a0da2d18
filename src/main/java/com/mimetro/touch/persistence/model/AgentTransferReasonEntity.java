/*
 * Maps one transfer reason text of a tenant to a row of agent_transfer_reason, supplying the id
 * and reason getters that AbstractTransferReason declares. Unlike the BaseIdEntity subclasses, it
 * declares its own string key, generated by Hibernate's uuid strategy.
 */
package com.mimetro.touch.persistence.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A reason a tenant's agent may give when transferring a chat.
 */
@Entity
@Table(name = "agent_transfer_reason")
public class AgentTransferReasonEntity extends AbstractTransferReason {

    /**
     * Hibernate's uuid strategy produces a 32-character hexadecimal string, which the column
     * length of 32 matches.
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "id", unique = true, length = 32)
    private String id;

    /**
     * Required. Code that holds an AbstractTransferReason reads this column through the overridden
     * getter.
     */
    @Column(name = "transfer_reason", nullable = false)
    private String transferReason;

    /**
     * Required and lazily loaded, so each reason belongs to exactly one tenant.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tenant_id", nullable = false)
    private TenantEntity tenant;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTransferReason() {
        return transferReason;
    }

    public void setTransferReason(String transferReason) {
        this.transferReason = transferReason;
    }

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }
}
