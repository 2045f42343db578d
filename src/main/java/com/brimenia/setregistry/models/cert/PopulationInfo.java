/*
 * Pairs a HasValue flag with an int population count, forming the PopulationInfo section of
 * CertDetailsPCGS. As an int, the count cannot be null, so a missing Population key reads as 0.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PopulationInfo implements Serializable {
    @SerializedName("HasValue")
    private boolean hasValue;

    @SerializedName("Population")
    private int population;

    public PopulationInfo(boolean hasValue, int population){
        this.hasValue = hasValue;
        this.population = population;
    }

    public boolean doesHaveValue() {
        return hasValue;
    }

    public int getPopulation() {
        return population;
    }
}
