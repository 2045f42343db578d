/*
 * Holds two item counts from the ItemSummary part of the dashboard JSON, ActiveCount into
 * activeItems and SoldCount into soldItems, each returned unchanged by its getter.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemSummaryModel implements Serializable {

    @SerializedName("ActiveCount")
    private int activeItems;
    @SerializedName("SoldCount")
    private int soldItems;

    public ItemSummaryModel(int activeItems, int soldItems) {
        this.activeItems = activeItems;
        this.soldItems = soldItems;
    }

    public int getActiveItems() {
        return activeItems;
    }

    public int getSoldItems() {
        return soldItems;
    }
}
