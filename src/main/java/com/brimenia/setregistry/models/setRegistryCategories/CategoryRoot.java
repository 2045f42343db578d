/*
 * Top-level wrapper that Gson fills from a JSON object whose Categories array becomes the list of
 * Category entries.
 */
package com.brimenia.setregistry.models.setRegistryCategories;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryRoot {
    @SerializedName("Categories")
    private List<Category> categories;

    public CategoryRoot(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
