package com.mimetro.touch.tbot.cs;

/**
 * User profile fields the ChatScript bot collects ({"inputdata":[{"name":..,"value":..}]}); each
 * name is one of these properties, each value its text. The birth date is yyyy-MM-dd.
 */
public class UserProfileCsBean {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String birthdate;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }
}
