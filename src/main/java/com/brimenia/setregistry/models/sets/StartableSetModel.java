/*
 * Describes a set type that can be started, read by Gson from JSON and exposed through getters
 * only. The TotalItems key fills currentItemCount and CompositeRequired fills requiredItems, so
 * the JSON names differ from the field names.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StartableSetModel implements Serializable {
    @SerializedName("Name")
    private String name;

    @SerializedName("CompositeRequired")
    private int requiredItems;

    /**
     * Completion is a double taken as sent: it is not computed here from currentItemCount and
     * requiredItems, and Gson leaves it at 0 when the key is missing.
     */
    @SerializedName("Completion")
    private double completion;

    @SerializedName("TotalItems")
    private int currentItemCount;

    @SerializedName("CompositeID")
    private int compositeId;

    @SerializedName("SetCount")
    private int setCount;

    public StartableSetModel(String name, int requiredItems, double completion, int currentItemCount, int compositeId, int setCount) {
        this.name = name;
        this.requiredItems = requiredItems;
        this.completion = completion;
        this.currentItemCount = currentItemCount;
        this.compositeId = compositeId;
        this.setCount = setCount;
    }

    public int getCompositeId() {
        return compositeId;
    }

    public double getCompletion() {
        return completion;
    }

    public int getCurrentItemCount() {
        return currentItemCount;
    }

    public int getRequiredItems() {
        return requiredItems;
    }

    public String getName() {
        return name;
    }

    public int getSetCount() {
        return setCount;
    }
}
