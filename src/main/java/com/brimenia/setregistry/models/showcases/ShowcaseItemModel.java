/*
 * Maps one showcase item from JSON through Gson, including its nested list of image records; there
 * are no setters, so deserialization sets every value.
 */
package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An item in or for a showcase. SortOrder is its zero-based position in the showcase.
 */
public class ShowcaseItemModel implements Serializable {

    /**
     * Null, not empty, when the reply has no Images key.
     */
    @SerializedName("Images")
    private List<ShowcaseItemImageModel> images;
    @SerializedName("ItemId")
    private int itemId;
    @SerializedName("SpecDescription")
    private String specDescription;
    @SerializedName("CertNumber")
    private String certNumber;
    @SerializedName("DisplayGrade")
    private String displayGrade;
    /**
     * Both population counts read 0 when their keys are absent, the same as a real zero.
     */
    @SerializedName("Population")
    private int population;
    @SerializedName("PopulationHigher")
    private int populationHigher;
    @SerializedName("SortOrder")
    private int sortOrder;

    public List<ShowcaseItemImageModel> getImages() {
        return images;
    }

    public int getItemId() {
        return itemId;
    }

    public String getSpecDescription() {
        return specDescription;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    public int getPopulation() {
        return population;
    }

    public int getPopulationHigher() {
        return populationHigher;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
