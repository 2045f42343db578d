/*
 * Wraps the single Name value of a category read from JSON by Gson; TopSetModel nests it for a
 * set's category.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryModel implements Serializable {

    @SerializedName("Name")
    private String categoryName;

    public CategoryModel(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
