/*
 * Describes one image linked to an item and a member, keeping both the ImagePath and ImageFullPath
 * values as given. Item and ImageList both read these images from an ImageList key.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserImage implements Serializable{

    /**
     * ItemID is a primitive int and reads as 0 when missing, while MemberID is held as text and is
     * null when missing.
     */
    @SerializedName("ItemID")
    private int itemId;
    @SerializedName("MemberID")
    private String memberId;
    @SerializedName("ImagePath")
    private String imagePath;
    @SerializedName("ImageFullPath")
    private String imageFullPath;

    public UserImage( int itemId, String memberId, String imagePath, String imageFullPath){
        this.memberId = memberId;
        this.itemId = itemId;
        this.imagePath = imagePath;
        this.imageFullPath = imageFullPath;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageFullPath() {
        return imageFullPath;
    }

}
