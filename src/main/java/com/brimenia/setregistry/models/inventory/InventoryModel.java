/*
 * Pairs a list of items with their price totals, matching the ItemList and PriceStatistics keys of
 * one payload.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InventoryModel implements Serializable{

    @SerializedName("ItemList")
    private List<Item> inventoryList;
    /**
     * Null when the payload has no PriceStatistics key, so callers must check it before reading
     * any totals.
     */
    @SerializedName("PriceStatistics")
    private InventoryStatsModel inventoryStats;

    public InventoryModel(List<Item> inventoryList, InventoryStatsModel inventoryStats) {
        this.inventoryList = inventoryList;
        this.inventoryStats = inventoryStats;
    }

    public InventoryStatsModel getInventoryStats() {
        return inventoryStats;
    }

    public List<Item> getInventoryList() {
        return inventoryList;
    }

}
