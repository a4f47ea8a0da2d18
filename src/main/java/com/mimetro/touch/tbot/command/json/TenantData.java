/*
 * Mutable bean for a tenant's profile: names, contact, descriptions and category as text, plus
 * nested address and business-hour lists and a timezone string. Nothing is filled here; callers
 * set each property, and the nested TenantAddress and TenantBusinessHour objects carry their own
 * fields.
 */
package com.mimetro.touch.tbot.command.json;

import java.util.List;

/**
 * Tenant details sent to the bot as JSON; the scalar properties are copied by name from TenantEntity.
 */
public class TenantData {

    private String tenantName;
    private String tenantOrgName;
    private String contactEmail;
    private String description;
    private String shortDescription;
    private String category;
    /**
     * Lists are held by reference; null and empty lists are both accepted and stay distinct.
     */
    private List<TenantAddress> tenantAddresses;
    /**
     * Tenant-wide hours, separate from the per-address hours inside each TenantAddress.
     */
    private List<TenantBusinessHour> tenantBusinessHours;
    /**
     * Independent of the timezone in TenantConfig; nothing here keeps the two in step.
     */
    private String timezone;

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantOrgName() {
        return tenantOrgName;
    }

    public void setTenantOrgName(String tenantOrgName) {
        this.tenantOrgName = tenantOrgName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<TenantAddress> getTenantAddresses() {
        return tenantAddresses;
    }

    /**
     * Stores the list itself, so adding to the caller's list after this call changes this object.
     */
    public void setTenantAddresses(List<TenantAddress> tenantAddresses) {
        this.tenantAddresses = tenantAddresses;
    }

    public List<TenantBusinessHour> getTenantBusinessHours() {
        return tenantBusinessHours;
    }

    public void setTenantBusinessHours(List<TenantBusinessHour> tenantBusinessHours) {
        this.tenantBusinessHours = tenantBusinessHours;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
