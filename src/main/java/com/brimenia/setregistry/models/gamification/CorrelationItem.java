/*
 * Holds an item's Id and Description from the Item key of correlation data, mapped into itemId and
 * description by Gson.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorrelationItem implements Serializable {

    @SerializedName("Id")
    private int itemId;
    @SerializedName("Description")
    private String description;

    public CorrelationItem(int itemId, String description) {
        this.itemId = itemId;
        this.description = description;
    }
}
