/*
 * Describes one item within a set's detail, read by Gson from JSON and exposed through getters. It
 * ties a certificate and spec number to a display grade, a list of image strings, a shop link and
 * population counts. CompositeItemID matches the AddReplaceItem field of that name, and
 * SetDetailModel holds a list of these items.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SetItem implements Serializable {
    @SerializedName("ItemID")
    private int itemId;

    @SerializedName("Description")
    private String description;

    @SerializedName("CertNo")
    private String certNo;

    @SerializedName("SpecNo")
    private String specNo;

    @SerializedName("DisplayGrade")
    private String displayGrade;

    /**
     * The MaxWeight key fills weight, which getWeight returns as text.
     */
    @SerializedName("MaxWeight")
    private String weight;

    @SerializedName("Images")
    private List<String> images;

    @SerializedName("ShopLink")
    private String shop;

    /**
     * Population and PopulationHigher are counts that Gson reads as ints, left at 0 when missing.
     */
    @SerializedName("Population")
    private int pop;

    @SerializedName("PopulationHigher")
    private int popHigher;

    /**
     * AddReplaceCount is stored as sent; nothing here derives it.
     */
    @SerializedName("AddReplaceCount")
    private int addReplaceCount;

    @SerializedName("CompositeItemID")
    private int compositeItemId;

    /**
     * weight comes before displayGrade in the parameters, and both are strings, so swapping them
     * compiles unnoticed.
     */
    public SetItem(int itemId, String description, String certNo, String specNo, String weight, String displayGrade, List<String> images, String shop, int pop, int popHigher, int addReplaceCount, int compositeItemId) {
        this.itemId = itemId;
        this.description = description;
        this.certNo = certNo;
        this.specNo = specNo;
        this.displayGrade = displayGrade;
        this.weight = weight;
        this.images = images;
        this.shop = shop;
        this.pop = pop;
        this.popHigher = popHigher;
        this.addReplaceCount = addReplaceCount;
        this.compositeItemId = compositeItemId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getShop() {
        return shop;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    public String getSpecNo() {
        return specNo;
    }

    public String getWeight() {
        return weight;
    }

    public int getPop() {
        return pop;
    }

    public int getPopHigher() {
        return popHigher;
    }

    public int getAddReplaceCount() {
        return addReplaceCount;
    }

    public int getCompositeItemId() {
        return compositeItemId;
    }
}
