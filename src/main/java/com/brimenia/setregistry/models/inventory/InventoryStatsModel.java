/*
 * Carries inventory totals as Gson reads them. Each of the five sums is kept as a String exactly
 * as received, so no arithmetic or number formatting happens in this class.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InventoryStatsModel  implements Serializable{

    /**
     * Values are text, so parsing them to numbers, and handling an empty or non-numeric string, is
     * left to the code that reads them.
     */
    @SerializedName("TotalPrice")
    private String totalPrice;
    @SerializedName("TotalCost")
    private String totalCost;
    @SerializedName("TotalAPRValue")
    private String totalAprValue;
    @SerializedName("TotalPriceGuideValue")
    private String totalPriceGuideValue;
    @SerializedName("TotalUserValue")
    private String totalUserValue;

    /**
     * Takes totalCost before totalPrice, the reverse of the field order, so positional callers
     * must not swap them.
     */
    public InventoryStatsModel(String totalCost, String totalPrice, String totalAprValue, String totalPriceGuideValue, String totalUserValue) {
        this.totalCost = totalCost;
        this.totalPrice = totalPrice;
        this.totalAprValue = totalAprValue;
        this.totalPriceGuideValue = totalPriceGuideValue;
        this.totalUserValue = totalUserValue;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getTotalAprValue() {
        return totalAprValue;
    }

    public String getTotalPriceGuideValue() {
        return totalPriceGuideValue;
    }

    public String getTotalUserValue() {
        return totalUserValue;
    }
}
