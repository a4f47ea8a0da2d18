package com.mimetro.touch.tbot.command.json;

/**
 * A phone number of a tenant address.
 */
public class TenantAddressPhone {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
