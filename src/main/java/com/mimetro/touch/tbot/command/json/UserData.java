/*
 * Mutable bean for a user's profile: id, names, email, phone and birthday, all plain strings and
 * null until set.
 */
package com.mimetro.touch.tbot.command.json;

/**
 * User profile data sent to the bot as JSON; copied by name from UserProfileEntity, with the
 * birth date as yyyy-MM-dd text.
 */
public class UserData {

    /**
     * The id is a string with no uniqueness or emptiness check.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Birthday is text rather than a date type, so no format is enforced here; an unparsable or
     * empty value is kept as given.
     */
    private String birthday;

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
