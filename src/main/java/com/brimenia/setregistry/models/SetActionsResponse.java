/*
 * Gson-mapped result of a set action: a Success flag plus any CompletedAchievements, passed to
 * OnResultListener.onResultSuccess.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.io.Serializable;
import java.util.List;

public class SetActionsResponse implements Serializable {

    @SerializedName("Success")
    private boolean success;

    /**
     * Uses the same CompletedAchievements key as ItemResponse and AchievementResultModel, so all
     * three parse achievements alike.
     */
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievements;

    public SetActionsResponse(boolean success, List<AchievementModel> achievements) {
        this.success = success;
        this.achievements = achievements;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }

    public boolean wasSuccessful() {
        return success;
    }
}
