/*
 * Gson wrapper whose SetList JSON array becomes the list of SRSet entries returned by getSetList.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SetList implements Serializable {

    @SerializedName("SetList")
    private List<SRSet> setList;

    public SetList(List<SRSet> setList) {
        this.setList = setList;
    }

    public List<SRSet> getSetList() {
        return setList;
    }

}
