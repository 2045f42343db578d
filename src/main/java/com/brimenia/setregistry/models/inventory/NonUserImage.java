/*
 * Describes one image tied to an item by ItemID and CertNo, holding only a full path. Item uses
 * this type for three of its image lists, and ImageList uses it for its TrueViewImageList.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NonUserImage implements Serializable{

    /**
     * ItemID is a primitive int, so it reads as 0 when the key is absent.
     */
    @SerializedName("ItemID")
    private int itemId;
    @SerializedName("CertNo")
    private String certNo;
    @SerializedName("ImageFullPath")
    private String imageFullPath;

    public NonUserImage(int itemId, String certNo, String imageFullPath){
        this.itemId = itemId;
        this.certNo = certNo;
        this.imageFullPath = imageFullPath;
    }

    public String getCertNo() {
        return certNo;
    }

    public int getItemId() {
        return itemId;
    }

    public String getImageFullPath() {
        return imageFullPath;
    }
}
