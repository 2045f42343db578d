package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of showcase items: the items in a showcase or those that can be added to it.
 */
public class ShowcaseAvailableItemsModel implements Serializable {

    @SerializedName("Items")
    private List<ShowcaseItemModel> items;

    public List<ShowcaseItemModel> getItems() {
        return items;
    }
}
