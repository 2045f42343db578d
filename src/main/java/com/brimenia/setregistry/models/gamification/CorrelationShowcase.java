/*
 * Describes a showcase referenced from correlation data: its id, name and published flag. Gson
 * maps them from the Id, Name and IsPublished keys, the same keys CorrelationSet uses for its own
 * fields.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorrelationShowcase implements Serializable {

    @SerializedName("Id")
    private int showcaseId;
    @SerializedName("Name")
    private String showcaseName;
    @SerializedName("IsPublished")
    private boolean isPublished;

    public CorrelationShowcase(int showcaseId, String showcaseName, boolean isPublished) {
        this.showcaseId = showcaseId;
        this.showcaseName = showcaseName;
        this.isPublished = isPublished;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public int getShowcaseId() {
        return showcaseId;
    }

    public String getShowcaseName() {
        return showcaseName;
    }
}
