package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A FAQ entry of a tenant. TenantEntity.tenantFaqs writes tenant_id, so it is read-only here.
 */
@Entity
@Table(name = "tenant_faq")
public class TenantFaqEntity extends BaseIdEntity {

    @Column(name = "tenant_id", length = 32, insertable = false, updatable = false)
    private String tenantId;

    public String getTenantId() {
        return tenantId;
    }
}
