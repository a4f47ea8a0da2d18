/*
 * JPA entity in country_availability recording whether one country is available to one tenant. The
 * key is the pair of country id and tenant id, matched by field name to CountryAvailabilityPk, so
 * each tenant has at most one row per country.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.model.pk.CountryAvailabilityPk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "country_availability")
@IdClass(CountryAvailabilityPk.class)
public class CountryAvailabilityEntity {

    @Id
    @Column(name = "country_id", nullable = false, length = 32)
    private String countryId;

    @Id
    @Column(name = "tenant_id", nullable = false, length = 32)
    private String tenantId;

    /**
     * Primitive boolean, so a new entity defaults to false.
     */
    @Column(name = "available")
    private boolean available;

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

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
