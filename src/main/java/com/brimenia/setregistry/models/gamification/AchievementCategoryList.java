/*
 * Groups achievements under one category name with two point totals and separate lists of
 * in-progress and completed achievements, read by Gson from JSON keys. It mirrors the list pair of
 * AchievementSummaryModel but carries a category and points instead of medal counts. Nothing here
 * relates the lists to the point totals.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AchievementCategoryList implements Serializable {

    @SerializedName("Category")
    private String category;
    @SerializedName("TotalPoints")
    private int totalPoints;
    @SerializedName("TotalCategoryPoints")
    private int totalCategoryPoints;
    @SerializedName("InProgressAchievements")
    private List<AchievementModel> inProgressAchievements;
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> completedAchievements;

    /**
     * Stores the arguments as given, with no copying of the lists and no null checks, so the
     * getters hand back the caller's own list objects.
     */
    public AchievementCategoryList(String category, int totalPoints, int totalCategoryPoints,
                                   List<AchievementModel> inProgressAchievements,
                                   List<AchievementModel> completedAchievements) {
        this.category = category;
        this.totalPoints = totalPoints;
        this.totalCategoryPoints = totalCategoryPoints;
        this.inProgressAchievements = inProgressAchievements;
        this.completedAchievements = completedAchievements;
    }

    public int getTotalCategoryPoints() {
        return totalCategoryPoints;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public String getCategory() {
        return category;
    }

    public List<AchievementModel> getCompletedAchievements() {
        return completedAchievements;
    }

    public List<AchievementModel> getInProgressAchievements() {
        return inProgressAchievements;
    }
}
