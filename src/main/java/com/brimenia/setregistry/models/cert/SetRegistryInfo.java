/*
 * Holds one record of set registry and member details read from JSON through Gson, with each field
 * bound to a capitalized key by its SerializedName annotation. The constructor fills every field,
 * and the getters only return them. Nothing in the class changes a field after construction. Being
 * Serializable, an instance can be passed whole between components.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetRegistryInfo implements Serializable {

    /**
     * Read through doesHaveValue rather than an is or get accessor, so a search for isHasValue or
     * getHasValue finds nothing.
     */
    @SerializedName("HasValue")
    private boolean hasValue;
    @SerializedName("SetID")
    private int setID;
    @SerializedName("SetName")
    private String setName;
    @SerializedName("MemberID")
    private int memberID;
    @SerializedName("Username")
    private String username;
    @SerializedName("PublicUsername")
    private String publicUsername;
    @SerializedName("Email")
    private String email;
    @SerializedName("InPrivateInventory")
    private boolean inPrivateInventory;

    /**
     * Arguments go into fields in the order they are listed, with no checks, so null strings stay
     * null.
     */
    public SetRegistryInfo(boolean hasValue, int setID, String setName, int memberID,
                           String username, String publicUsername, String email, boolean inPrivateInventory) {
        this.hasValue = hasValue;
        this.setID = setID;
        this.setName = setName;
        this.memberID = memberID;
        this.username = username;
        this.publicUsername =publicUsername;
        this.email = email;
        this.inPrivateInventory = inPrivateInventory;
    }



    public boolean doesHaveValue() {
        return hasValue;
    }

    public boolean isInPrivateInventory() {
        return inPrivateInventory;
    }

    public int getMemberID() {
        return memberID;
    }

    public int getSetID() {
        return setID;
    }

    public String getEmail() {
        return email;
    }

    public String getPublicUsername() {
        return publicUsername;
    }

    public String getSetName() {
        return setName;
    }

    public String getUsername() {
        return username;
    }
}
