/*
 * Summarizes a member's sets for the dashboard: the highest rated and highest graded sets as
 * TopSetModel entries, plus counts of completed and incomplete sets, all bound to JSON keys by
 * Gson.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetSummaryModel implements Serializable {

    /**
     * Either top set is null when its key is absent from the JSON, so code reading its name or
     * value should check for null first.
     */
    @SerializedName("HighestRatedSet")
    private TopSetModel highestRatedSet;
    @SerializedName("HighestGradedSet")
    private TopSetModel highestGradedSet;
    @SerializedName("CompletedCount")
    private int completedSets;
    @SerializedName("IncompleteCount")
    private int incompleteSets;

    public SetSummaryModel(TopSetModel highestRatedSet, TopSetModel highestGradedSet,
                           int completedSets, int incompleteSets, CategoryModel category) {
        this.highestRatedSet = highestRatedSet;
        this.highestGradedSet = highestGradedSet;
        this.completedSets = completedSets;
        this.incompleteSets = incompleteSets;
    }

    public TopSetModel getHighestGradedSet() {
        return highestGradedSet;
    }

    public TopSetModel getHighestRatedSet() {
        return highestRatedSet;
    }

    public int getCompletedSets() {
        return completedSets;
    }

    public int getIncompleteSets() {
        return incompleteSets;
    }
}
