/*
 * Gson-mapped reply carrying only the Success flag, read through wasSuccess().
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuccessModel implements Serializable {

    @SerializedName("Success")
    private boolean success;

    public SuccessModel(boolean success) {
        this.success = success;
    }

    public boolean wasSuccess() {
        return success;
    }
}
