/*
 * Holds the member's names, email, avatar, phone number, key, pass code and premium flag. Only the
 * phone number, key and premium flag can be read back; the rest are write-only, and every string
 * starts empty rather than null.
 */
package com.taldetia.calendar.common;

/**
 * The signed-in member as the server describes them; an empty profile has an empty key.
 */
public class UserProfile {

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String avatar = "";
    private String phoneNumber = "";
    /**
     * Because the key starts as the empty string, a profile made without setKey counts as the
     * empty profile, and setKey("") makes a profile empty again.
     */
    private String key = "";
    private String passCode = "";
    private boolean premium;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
