/*
 * Carries a piece of notification text together with five int ids read from JSON, and serves as
 * the subtitle and message of both activity models.
 */
package com.brimenia.setregistry.models.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkableTextModel implements Serializable {
    @SerializedName("Text")
    private String text;

    /**
     * The constructor overwrites each 0 initializer. As primitive ints, none of these ids can be
     * null, so a zero sent in the JSON and an unset id look the same to callers.
     */
    @SerializedName("CompositeId")
    private int compositeId = 0;

    @SerializedName("SetId")
    private int setId = 0;

    @SerializedName("ItemId")
    private int itemId = 0;

    @SerializedName("MemberId")
    private int memberId = 0;

    @SerializedName("ShowcaseId")
    private int showcaseId = 0;

    public LinkableTextModel(String text, int compositeId, int setId, int itemId, int memberId, int showcaseId) {
        this.text = text;
        this.compositeId = compositeId;
        this.setId = setId;
        this.itemId = itemId;
        this.memberId = memberId;
        this.showcaseId = showcaseId;
    }

    public int getCompositeId() {
        return compositeId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getSetId() {
        return setId;
    }

    public int getShowcaseId() {
        return showcaseId;
    }

    public String getText() {
        return text;
    }
}
