/*
 * Groups a member's medal counts with two lists of achievements, one in progress and one
 * completed, read by Gson from the AchievementSummary part of the dashboard JSON. The lists are
 * kept and returned as the same references that were passed in or set by Gson. A change made
 * through a getter's list therefore shows in this object.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.io.Serializable;
import java.util.List;

public class AchievementSummaryModel implements Serializable {

    /**
     * Both counts are kept as given, and nothing here checks that the user count stays at or below
     * the total.
     */
    @SerializedName("UserMedalCount")
    private int userMedalCount;
    @SerializedName("TotalMedalCount")
    private int totalMedalCount;
    @SerializedName("InProgressAchievements")
    private List<AchievementModel> inProgressAchievements;
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> completedAchievements;

    public AchievementSummaryModel(int userMedalCount, int totalMedalCount,
                                   List<AchievementModel> inProgressAchievements,
                                   List<AchievementModel> completedAchievements) {
        this.userMedalCount = userMedalCount;
        this.totalMedalCount = totalMedalCount;
        this.inProgressAchievements = inProgressAchievements;
        this.completedAchievements = completedAchievements;
    }

    public int getTotalMedalCount() {
        return totalMedalCount;
    }

    public int getUserMedalCount() {
        return userMedalCount;
    }

    public List<AchievementModel> getCompletedAchievements() {
        return completedAchievements;
    }

    public List<AchievementModel> getInProgressAchievements() {
        return inProgressAchievements;
    }
}
