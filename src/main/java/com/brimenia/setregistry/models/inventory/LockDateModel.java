/*
 * Holds the start and end of an inventory lock period as Gson maps them from StartDate and
 * EndDate; a key absent from the reply makes its getter return null.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Inventory lock period; both dates are raw date-time strings.
 */
public class LockDateModel implements Serializable {

    @SerializedName("StartDate")
    private String startDate;
    @SerializedName("EndDate")
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
