/*
 * Wraps the Images array of ImagesInfoChild entries with a HasValue flag, forming the ImagesInfo
 * section of CertDetailsPCGS. The getter returns the stored list reference itself.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ImagesInfo implements Serializable {
    @SerializedName("Images")
    private List<ImagesInfoChild> imagesInfoChild;

    @SerializedName("HasValue")
    private boolean hasValue;

    public ImagesInfo(boolean hasValue, List<ImagesInfoChild> imagesInfoChild){
        this.hasValue = hasValue;
        this.imagesInfoChild = imagesInfoChild;
    }

    public boolean doesHaveValue() {
        return hasValue;
    }

    public List<ImagesInfoChild> getImagesInfoChild() {
        return imagesInfoChild;
    }
}
