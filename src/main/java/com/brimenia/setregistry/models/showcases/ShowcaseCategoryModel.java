package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category a showcase can belong to; the reply is an array of these.
 */
public class ShowcaseCategoryModel implements Serializable {

    @SerializedName("CategoryId")
    private int categoryId;
    @SerializedName("CategoryName")
    private String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
