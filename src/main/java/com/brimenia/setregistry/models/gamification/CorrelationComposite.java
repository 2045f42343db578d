/*
 * Holds a composite referenced by achievement correlation data: its id, name, a list of category
 * names and a start-set flag, each mapped by Gson from a JSON key.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CorrelationComposite implements Serializable {

    @SerializedName("Id")
    private int compositeId;
    @SerializedName("Name")
    private String compositeName;
    /**
     * The list is stored and returned as the same reference, so changes made through
     * getCategoryList affect this object.
     */
    @SerializedName("Categories")
    private List<String> categoryList;
    @SerializedName("IsStartSet")
    private boolean isStartSet;

    public CorrelationComposite(int compositeId, String compositeName, List<String> categoryList, boolean isStartSet) {
        this.compositeId = compositeId;
        this.compositeName = compositeName;
        this.categoryList = categoryList;
        this.isStartSet = isStartSet;
    }

    public int getCompositeId() {
        return compositeId;
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public boolean isStartSet() {
        return isStartSet;
    }
}
