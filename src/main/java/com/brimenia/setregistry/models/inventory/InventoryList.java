/*
 * Wraps the list of inventory items that Gson reads from an ItemList key. The getter returns the
 * same list the object was given or parsed.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InventoryList  implements Serializable{

    @SerializedName("ItemList")
    private List<Item> itemList;

    public InventoryList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public List<Item> getItemList() {
        return itemList;
    }
}
