/*
 * Holds a set's current and what-if rank, rating and grade as strings Gson copies from the reply,
 * leaving conversion to whoever reads them.
 */
package com.brimenia.setregistry.models.whatif;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A set's current and what-if standing. All values are strings: ranks must parse as int,
 * ratings and grades as double.
 */
public class WhatIfSetModel implements Serializable {

    @SerializedName("SetName")
    private String setName;
    @SerializedName("CompositeName")
    private String compositeName;
    /**
     * A rank such as "12" gives 12 through Integer.parseInt; a missing key leaves null, which it
     * rejects with NumberFormatException.
     */
    @SerializedName("CurrentRank")
    private String currentRank;
    /**
     * A rating such as "87.5" gives 87.5 through Double.parseDouble, which throws
     * NullPointerException on null.
     */
    @SerializedName("CurrentRating")
    private String currentRating;
    @SerializedName("CurrentGrade")
    private String currentGrade;
    /**
     * What-if values follow the same parsing rules as their current counterparts.
     */
    @SerializedName("WhatIfRank")
    private String whatIfRank;
    @SerializedName("WhatIfRating")
    private String whatIfRating;
    @SerializedName("WhatIfGrade")
    private String whatIfGrade;

    public String getSetName() {
        return setName;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public String getCurrentRank() {
        return currentRank;
    }

    public String getCurrentRating() {
        return currentRating;
    }

    public String getCurrentGrade() {
        return currentGrade;
    }

    public String getWhatIfRank() {
        return whatIfRank;
    }

    public String getWhatIfRating() {
        return whatIfRating;
    }

    public String getWhatIfGrade() {
        return whatIfGrade;
    }
}
