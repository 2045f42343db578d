/*
 * Holds the two image lists of one response, which Gson reads from the ImageList and
 * TrueViewImageList keys into user and non-user image objects. The constructor and getters only
 * store and return those list references, with no copying or checks.
 */
package com.brimenia.setregistry.models.images;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.inventory.NonUserImage;
import com.brimenia.setregistry.models.inventory.UserImage;

import java.io.Serializable;
import java.util.List;

public class ImageList implements Serializable{

    @SerializedName("ImageList")
    private List<UserImage> imageList;

    @SerializedName("TrueViewImageList")
    private List<NonUserImage> nonUserImageList;

    public ImageList(List<UserImage> imageList, List<NonUserImage> nonUserImageList) {
        this.imageList = imageList;
        this.nonUserImageList = nonUserImageList;
    }

    public List<UserImage> getImageList(){
        return imageList;
    }

    public List<NonUserImage> getNonUserImageList(){
        return nonUserImageList;
    }
}
