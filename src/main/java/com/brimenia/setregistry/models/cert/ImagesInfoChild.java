/*
 * Describes one certificate image: a label, thumbnail and popup URLs, int width and height, a
 * show-thumbnail flag and a category id.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImagesInfoChild implements Serializable {
    @SerializedName("ShowThumbnail")
    private boolean showThumbnail;

    @SerializedName("Label")
    private String label;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("PopupUrl")
    private String popupUrl;

    @SerializedName("Width")
    private int width;

    @SerializedName("Height")
    private int height;

    /**
     * The constructor always assigns catID, so the -1 initializer never survives it. The JSON key
     * is spelled CategoryID here but CategoryId in CertInfo, and Gson matches it case-sensitively.
     */
    @SerializedName("CategoryID")
    private int catID = -1;

    /**
     * Width and height are adjacent int parameters, and the three String parameters before them
     * are adjacent too, so swapped arguments compile.
     */
    public ImagesInfoChild(boolean showThumbnail, String label, String thumbnailUrl, String popupUrl, int width,
                           int height, int catID){
        this.showThumbnail = showThumbnail;
        this.label = label;
        this.thumbnailUrl = thumbnailUrl;
        this.popupUrl = popupUrl;
        this.width = width;
        this.height = height;
        this.catID = catID;
    }

    public boolean doShowThumbnail() {
        return showThumbnail;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getLabel() {
        return label;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getCatID() {
        return catID;
    }
}
