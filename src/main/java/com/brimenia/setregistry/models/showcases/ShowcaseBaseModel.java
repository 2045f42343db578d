/*
 * Wraps the Showcases array so Gson can map the member's showcases; the list is null when the key
 * is absent.
 */
package com.brimenia.setregistry.models.showcases;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The member's list of showcases.
 */
public class ShowcaseBaseModel implements Serializable {

    @SerializedName("Showcases")
    private List<ShowcaseModel> showcases;

    public List<ShowcaseModel> getShowcases() {
        return showcases;
    }
}
