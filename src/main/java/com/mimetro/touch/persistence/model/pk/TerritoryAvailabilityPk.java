/*
 * Value object pairing a territory id with a tenant id, with getters and setters. It is
 * Serializable, as JPA requires for composite identifier classes.
 */
package com.mimetro.touch.persistence.model.pk;

import java.io.Serializable;

public class TerritoryAvailabilityPk implements Serializable {
    private String territoryId;
    private String tenantId;

    /**
     * No-argument constructor, which lets a persistence provider create the key reflectively
     * before setting its fields.
     */
    public TerritoryAvailabilityPk() {
    }

    public TerritoryAvailabilityPk(String territoryId, String tenantId) {
        this.territoryId = territoryId;
        this.tenantId = tenantId;
    }

    public String getTerritoryId() {
        return territoryId;
    }

    public void setTerritoryId(String territoryId) {
        this.territoryId = territoryId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
