/*
 * Maps a showcase's details from JSON through Gson; with no setters, every value comes from
 * deserialization.
 */
package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A showcase's details. Name, Description and IsPublished use the keys the edit request sends;
 * LastUpdated is a raw "yyyy-MM-dd'T'HH:mm:ss.SSS" string.
 */
public class ShowcaseModel implements Serializable {

    @SerializedName("ShowcaseId")
    private int showcaseId;
    /**
     * The Java name differs from its key Name; renaming the field keeps the mapping, but changing
     * the annotation breaks it.
     */
    @SerializedName("Name")
    private String showcaseName;
    @SerializedName("CategoryName")
    private String categoryName;
    /**
     * Parsing needs that exact pattern with milliseconds; a value without them fails against it.
     */
    @SerializedName("LastUpdated")
    private String lastUpdated;
    /**
     * The getter hasAlbum shares the field's name; a missing key reads false.
     */
    @SerializedName("HasAlbum")
    private boolean hasAlbum;
    @SerializedName("Description")
    private String description;
    @SerializedName("IsPublished")
    private boolean published;

    public int getShowcaseId() {
        return showcaseId;
    }

    public String getShowcaseName() {
        return showcaseName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public boolean hasAlbum() {
        return hasAlbum;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPublished() {
        return published;
    }
}
