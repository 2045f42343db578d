/*
 * Wraps a list of achievements that Gson reads from a CompletedAchievements key into the field
 * achievementList; the getter returns the stored list as is.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TestAchievement implements Serializable {

    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievementList;


    public TestAchievement(List<AchievementModel> achievementList) {
        this.achievementList = achievementList;
    }

    public List<AchievementModel> getAchievementList() {
        return achievementList;
    }
}
