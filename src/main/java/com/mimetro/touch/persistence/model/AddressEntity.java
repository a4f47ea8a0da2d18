/*
 * Maps one row of the address table: a tenant's address text with optional latitude and longitude,
 * plus its phones and opening hours held as child rows. The tenant link is required and lazily
 * loaded. The two child lists are the inverse side, owned by each child's address field. Every
 * persist, merge or remove on the address cascades to them.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A tenant's address with its position, phones and opening hours.
 */
@Entity
@Table(name = "address")
public class AddressEntity extends BaseIdEntity {

    /**
     * optional = false with nullable = false means an address cannot be saved without a tenant.
     * LAZY loads the tenant only when it is first read.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tenant_id", nullable = false)
    private TenantEntity tenant;

    @Column(name = "address")
    private String address;

    /**
     * Boxed Double, so a missing coordinate stays null rather than reading as 0.0.
     */
    @Column(name = "lat")
    private Double lat;

    @Column(name = "lng")
    private Double lng;

    /**
     * Adding an entry to this list alone writes no link. The child's own address must also be set,
     * because the child side owns the address_id foreign key.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "address")
    private List<AddressBusinessHourEntity> businessHours = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "address")
    private List<AddressPhoneEntity> phones = new ArrayList<>();

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public List<AddressBusinessHourEntity> getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(List<AddressBusinessHourEntity> businessHours) {
        this.businessHours = businessHours;
    }

    public List<AddressPhoneEntity> getPhones() {
        return phones;
    }

    public void setPhones(List<AddressPhoneEntity> phones) {
        this.phones = phones;
    }
}
