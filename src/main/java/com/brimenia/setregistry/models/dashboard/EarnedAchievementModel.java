/*
 * Carries only the AchievementId of an earned achievement, read from JSON by Gson into the field
 * id.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EarnedAchievementModel implements Serializable {

    @SerializedName("AchievementId")
    private int id;

    public EarnedAchievementModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
