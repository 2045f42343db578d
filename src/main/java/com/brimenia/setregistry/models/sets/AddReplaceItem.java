/*
 * Carries one item's identifiers and grading text for an add or replace action, with fields bound
 * to JSON keys by Gson and readable only through getters. ItemID, CertNo, SpecNo and
 * CompositeItemID use the same keys as SetItem, and CompositeID matches SRSet, so values from
 * those models can be copied straight in.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddReplaceItem implements Serializable {
    @SerializedName("CertNo")
    private String certNo;
    @SerializedName("SpecNo")
    private String specNo;
    /**
     * The int ID fields stay 0 when Gson finds no matching key.
     */
    @SerializedName("ItemID")
    private int itemId;
    @SerializedName("CompositeID")
    private int compositeId;
    @SerializedName("CompositeItemID")
    private int compositeItemId;
    @SerializedName("Grade")
    private String grade;
    @SerializedName("Rating")
    private String rating;

    public AddReplaceItem(String certNo, String specNo, int itemId, int compositeId, int compositeItemId, String grade, String rating) {
        this.certNo = certNo;
        this.specNo = specNo;
        this.itemId = itemId;
        this.compositeId = compositeId;
        this.compositeItemId = compositeItemId;
        this.grade = grade;
        this.rating = rating;
    }

    public int getCompositeId() {
        return compositeId;
    }

    public int getCompositeItemId() {
        return compositeItemId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getGrade() {
        return grade;
    }

    public String getSpecNo() {
        return specNo;
    }

    public String getRating() {
        return rating;
    }
}
