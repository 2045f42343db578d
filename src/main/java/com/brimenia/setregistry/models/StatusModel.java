/*
 * Gson-mapped status reply holding one CoreAPIStatus boolean; an absent key reads as false.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusModel implements Serializable {

    @SerializedName("CoreAPIStatus")
    private boolean coreAPIStatus;

    public StatusModel(boolean coreAPIStatus) {
        this.coreAPIStatus = coreAPIStatus;
    }

    public boolean getCoreAPIStatus() {
        return coreAPIStatus;
    }
}
