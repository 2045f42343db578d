/*
 * Holds one award shown for a set, read by Gson from the Color, Description and DisplayText keys;
 * the DisplayText value lands in the field and getter named title.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {
    @SerializedName("Color")
    private String color;
    @SerializedName("Description")
    private String description;
    @SerializedName("DisplayText")
    private String title;

    public Badge(String color, String description, String title) {
        this.color = color;
        this.description = description;
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
