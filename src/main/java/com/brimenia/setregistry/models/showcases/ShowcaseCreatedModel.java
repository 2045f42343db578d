package com.brimenia.setregistry.models.showcases;

import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to creating or editing a showcase: its details and any medals earned by the change.
 */
public class ShowcaseCreatedModel implements Serializable {

    @SerializedName("Details")
    private ShowcaseModel details;
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievements;

    public ShowcaseModel getDetails() {
        return details;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }
}
