/*
 * Represents one gallery image of an item detail: its URL, numeric id, caption text and whether
 * editing it is permitted. It is filled by Gson from the matching keys or by the constructor.
 */
package com.brimenia.setregistry.models.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemImage implements Serializable{

    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("ImageId")
    private int imageId;
    @SerializedName("GalleryDescription")
    private String galleryDescription;
    @SerializedName("AllowEdit")
    private boolean allowEdit;

    public ItemImage(String imageUrl, int imageId, String galleryDescription, boolean allowEdit){
        this.imageUrl = imageUrl;
        this.imageId = imageId;
        this.galleryDescription = galleryDescription;
        this.allowEdit = allowEdit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public String getGalleryDescription(){
        return galleryDescription;
    }

    /**
     * The getter is named allowEdit rather than isAllowEdit, and it returns false when the
     * AllowEdit key is absent.
     */
    public boolean allowEdit(){
        return allowEdit;
    }
}
