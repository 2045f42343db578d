/*
 * Holds three int values, read from the CurrentGradeValue, LastGradeValue and GradeChangeType
 * keys, nested as the PriceInfo object inside PriceInfoParent.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceInfoChild implements Serializable {
    @SerializedName("CurrentGradeValue")
    private int currentGradeValue;

    @SerializedName("LastGradeValue")
    private int lastGradeValue;

    @SerializedName("GradeChangeType")
    private int gradeChangeType;

    /**
     * Parameter order is current, change type, last, while the fields list last before change
     * type. All three are ints, so a swapped argument compiles and silently stores the wrong
     * value.
     */
    public PriceInfoChild(int currentGradeValue, int gradeChangeType, int lastGradeValue){
        this.currentGradeValue = currentGradeValue;
        this.gradeChangeType = gradeChangeType;
        this.lastGradeValue = lastGradeValue;
    }

    public int getCurrentGradeValue() {
        return currentGradeValue;
    }

    public int getGradeChangeType() {
        return gradeChangeType;
    }

    public int getLastGradeValue() {
        return lastGradeValue;
    }
}
