/*
 * Describes one top set shown in the set summary: its name, a numeric value, id, composite name
 * and a nested CategoryModel. Gson maps each from a JSON key, and each is returned unchanged.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopSetModel implements Serializable {

    @SerializedName("Name")
    private String name;
    /**
     * Held as a double, so fractional values from the JSON keep their fraction.
     */
    @SerializedName("Value")
    private double value;
    @SerializedName("Id")
    private int setId;
    @SerializedName("Category")
    private CategoryModel category;
    @SerializedName("CompositeName")
    private String compositeName;

    /**
     * The arguments run name, value, setId, compositeName, category, which differs from the field
     * order, so compositeName must be passed fourth.
     */
    public TopSetModel(String name, double value, int setId, String compositeName, CategoryModel category) {
        this.name = name;
        this.value = value;
        this.setId = setId;
        this.category = category;
        this.compositeName = compositeName;
    }

    public double getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getSetId() {
        return setId;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public String getCompositeName() {
        return compositeName;
    }

}
