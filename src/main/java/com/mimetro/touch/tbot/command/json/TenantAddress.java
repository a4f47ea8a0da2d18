/*
 * Mutable bean for one address: text, coordinates, and nested lists of business hours and phones,
 * all null until set.
 */
package com.mimetro.touch.tbot.command.json;

import java.util.List;

/**
 * A tenant address with its business hours and phones, sent to the bot inside TenantData.
 */
public class TenantAddress {

    private String address;
    /**
     * Coordinates are boxed Doubles, so an address without a position keeps null rather than 0.0.
     */
    private Double lat;
    private Double lng;
    private List<TenantAddressBusinessHour> businessHours;
    private List<TenantAddressPhone> phones;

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

    public List<TenantAddressBusinessHour> getBusinessHours() {
        return businessHours;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getBusinessHours.
     */
    public void setBusinessHours(List<TenantAddressBusinessHour> businessHours) {
        this.businessHours = businessHours;
    }

    public List<TenantAddressPhone> getPhones() {
        return phones;
    }

    public void setPhones(List<TenantAddressPhone> phones) {
        this.phones = phones;
    }
}
