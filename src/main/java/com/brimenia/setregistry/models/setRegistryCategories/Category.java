/*
 * Maps one category object from JSON: Gson fills the name, the image and the list of subcategory
 * names from the Name, Image and SubCategories keys, and a missing key leaves its field null.
 */
package com.brimenia.setregistry.models.setRegistryCategories;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {
    @SerializedName("Name")
    private String name;

    @SerializedName("Image")
    private String image;

    @SerializedName("SubCategories")
    private List<String> subCategories;

    public Category(String name, String image, List<String> subCategories) {
        this.name = name;
        this.image = image;
        this.subCategories = subCategories;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<String> getSubCategories() {
        return subCategories;
    }
}
