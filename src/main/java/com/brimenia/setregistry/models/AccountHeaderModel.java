/*
 * Holds the four account fields Gson reads from the reply keys named in each annotation; with no
 * setters, they are set only by deserialization.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Account header of the signed-in member, shown in the nav drawer.
 */
public class AccountHeaderModel implements Serializable {

    @SerializedName("Username")
    private String username;
    @SerializedName("Email")
    private String email;
    /**
     * A key absent from the JSON leaves its field null.
     */
    @SerializedName("ProfileImage")
    private String profileImage;
    @SerializedName("Name")
    private String name;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getName() {
        return name;
    }
}
