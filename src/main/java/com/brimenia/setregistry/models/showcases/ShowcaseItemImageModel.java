package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An image of a showcase item: an official image by cert number or a member's upload by path.
 */
public class ShowcaseItemImageModel implements Serializable {

    @SerializedName("IsOfficial")
    private boolean official;
    @SerializedName("CertNumber")
    private String certNumber;
    @SerializedName("ImagePath")
    private String imagePath;
    @SerializedName("MemberId")
    private int memberId;

    public boolean isOfficial() {
        return official;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getMemberId() {
        return memberId;
    }
}
