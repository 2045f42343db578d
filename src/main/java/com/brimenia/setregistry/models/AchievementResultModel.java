/*
 * Gson-mapped, Serializable wrapper holding only the CompletedAchievements list from a response.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.io.Serializable;
import java.util.List;

public class AchievementResultModel implements Serializable {

    /**
     * Gson leaves this null when the key is absent, so callers may receive null from
     * getAchievements().
     */
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievements;

    public AchievementResultModel(List<AchievementModel> achievements) {
        this.achievements = achievements;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }
}
