/*
 * Value object pairing a country id with a tenant id, with getters and setters. It is
 * Serializable, as JPA requires for composite identifier classes.
 */
package com.mimetro.touch.persistence.model.pk;

import java.io.Serializable;

public class CountryAvailabilityPk implements Serializable {
    private String countryId;
    private String tenantId;

    /**
     * No-argument constructor, which lets a persistence provider create the key reflectively
     * before setting its fields.
     */
    public CountryAvailabilityPk() {
    }

    public CountryAvailabilityPk(String countryId, String tenantId) {
        this.countryId = countryId;
        this.tenantId = tenantId;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
