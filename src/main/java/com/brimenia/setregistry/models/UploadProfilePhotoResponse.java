/*
 * Gson-mapped reply to a profile photo upload. Its lowercase url key, unlike the capitalised keys
 * elsewhere, fills imageUrl.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadProfilePhotoResponse implements Serializable {

    @SerializedName("url")
    private String imageUrl;

    public UploadProfilePhotoResponse(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
