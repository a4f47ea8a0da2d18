/*
 * Maps profile data of a client to a row of user_profile, keyed by an id the caller assigns rather
 * than one that is generated. Saving a profile whose id already exists therefore targets that same
 * row. The names, email, phone and birthdate are all optional.
 */
package com.mimetro.touch.persistence.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Profile data collected from a client; the id is the client id.
 */
@Entity
@Table(name = "user_profile")
public class UserProfileEntity {

    /**
     * There is no generator, so setId must be called before persisting or the save fails.
     */
    @Id
    @Column(name = "id", unique = true)
    private String id;

    @Column(name = "first_name", length = 128)
    private String firstName;

    @Column(name = "last_name", length = 128)
    private String lastName;

    @Column(name = "email")
    private String email;

    @Column(name = "phone", length = 64)
    private String phone;

    /**
     * TemporalType.DATE keeps only the calendar day, so any time part of the Date is dropped when
     * stored.
     */
    @Column(name = "birthdate")
    @Temporal(TemporalType.DATE)
    private Date birthdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }
}
