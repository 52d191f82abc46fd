/*
 * Holds the user profile as Gson fills it from JSON. Each field is mapped to a snake_case key, and
 * each getter returns its field unchanged, so a key missing from the response leaves that getter
 * returning null.
 */
package com.dorvetec.tigomoney.model;

import com.google.gson.annotations.SerializedName;

/**
 * Profile of the logged-in user, the source of UserSession's name and id fields.
 */
public class UserInfo {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("id_number")
    private String idNumber;

    @SerializedName("national_id")
    private String nationalId;

    public String firstName() {
        return firstName;
    }

    public String lastName() {
        return lastName;
    }

    public String fullName() {
        return fullName;
    }

    public String idNumber() {
        return idNumber;
    }

    public String nationalId() {
        return nationalId;
    }
}
