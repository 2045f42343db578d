/*
 * Holds a set's header: ID, name, description and display flags, bound by Gson to JSON keys.
 * ShowEmail and Young are ints while Published and DetailsVisible are booleans, so the getters
 * return mixed types.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetHeader implements Serializable {

    @SerializedName("SetID")
    private int setId;

    @SerializedName("Name")
    private String setName;

    @SerializedName("Description")
    private String setDescription;

    @SerializedName("ShowEmail")
    private int showEmail;

    @SerializedName("Published")
    private boolean isPublished;

    /**
     * The DetailsVisible key fills isPublic, which isPublic() returns, so the JSON name and the
     * field name differ.
     */
    @SerializedName("DetailsVisible")
    private boolean isPublic;

    /**
     * Young maps to the int field isYn, and the getter isYn() returns that int rather than a
     * boolean.
     */
    @SerializedName("Young")
    private int isYn;

    public SetHeader(int setId, String setName, String setDescription, int showEmail, boolean isPublished, boolean isPublic, int isYn) {
        this.setId = setId;
        this.setName = setName;
        this.setDescription = setDescription;
        this.showEmail = showEmail;
        this.isPublished = isPublished;
        this.isPublic = isPublic;
        this.isYn = isYn;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public int isYn() {
        return isYn;
    }

    public int getSetId() {
        return setId;
    }

    public int getShowEmail() {
        return showEmail;
    }

    public String getSetDescription() {
        return setDescription;
    }

    public String getSetName() {
        return setName;
    }
}
