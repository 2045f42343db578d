/*
 * Pairs an image URL from the JSON key Url with an int member id from MemberId, and serves as the
 * image part of ActivityHistoryModel.
 */
package com.brimenia.setregistry.models.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkableImageModel implements Serializable {
    @SerializedName("Url")
    private String imageUrl;

    @SerializedName("MemberId")
    private int memberId;

    public LinkableImageModel(String imageUrl, int memberId) {
        this.imageUrl = imageUrl;
        this.memberId = memberId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
