/*
 * Describes a set referenced from correlation data by id and name, with three flags for published,
 * member set and valid. Gson binds each flag to its JSON key, and each is returned unchanged.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorrelationSet implements Serializable {

    @SerializedName("Id")
    private int setId;
    @SerializedName("Name")
    private String setName;
    @SerializedName("IsPublished")
    private boolean isPublished;
    @SerializedName("IsMemberSet")
    private boolean isMemberSet;
    @SerializedName("IsValid")
    private boolean isValid;

    /**
     * Arguments are stored in order with no checks, and the three booleans are easy to swap, so
     * callers must pass them as published, member set, valid.
     */
    public CorrelationSet(int setId, String setName, boolean isPublished, boolean isMemberSet, boolean isValid) {
        this.setId = setId;
        this.setName = setName;
        this.isPublished = isPublished;
        this.isMemberSet = isMemberSet;
        this.isValid = isValid;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public int getSetId() {
        return setId;
    }

    public String getSetName() {
        return setName;
    }

    public boolean isMemberSet() {
        return isMemberSet;
    }

    public boolean isValid() {
        return isValid;
    }
}
