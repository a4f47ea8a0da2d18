/*
 * JPA entity for one row of the touch_card_tenant link table, linking a tenant ID to a touch card
 * ID. The pair forms a composite key through TouchCardTenantKey, so each pairing appears at most
 * once.
 */
package com.mimetro.touch.persistence.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * Associates a touch card with a tenant.
 */
@Entity
@Table(name = "touch_card_tenant")
@IdClass(TouchCardTenantKey.class)
public class TenantToTouchCardEntity {

    /**
     * Plain ID strings rather than entity references, so no relationship is loaded or cascaded.
     */
    @Id
    @Column(name = "tenant_id", length = 32)
    private String tenantId;

    @Id
    @Column(name = "touch_card_id", length = 32)
    private String touchCardId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTouchCardId() {
        return touchCardId;
    }

    public void setTouchCardId(String touchCardId) {
        this.touchCardId = touchCardId;
    }
}
