/*
 * Maps one phone number of an address to a row of address_phone. Its address_id column owns the
 * link that AddressEntity.phones mirrors.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A phone number of an address.
 */
@Entity
@Table(name = "address_phone")
public class AddressPhoneEntity extends BaseIdEntity {

    /**
     * Set this when adding the phone to AddressEntity.phones, or the row has no address and the
     * not-null column rejects it.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "address_id", nullable = false)
    private AddressEntity address;

    /**
     * Required, and at most 64 characters in the generated schema.
     */
    @Column(name = "phone", nullable = false, length = 64)
    private String phone;

    public AddressEntity getAddress() {
        return address;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
