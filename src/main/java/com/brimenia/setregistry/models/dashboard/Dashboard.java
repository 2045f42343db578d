/*
 * Top-level dashboard payload that Gson fills from keys such as AchievementSummary, SetSummary and
 * ItemSummary. It nests the achievement, set and item summary models alongside the member id, the
 * EULA flag and the activity notification count. Each getter returns the stored value as is, so a
 * nested summary missing from the JSON comes back as null.
 */
package com.brimenia.setregistry.models.dashboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dashboard implements Serializable {

    @SerializedName("AchievementSummary")
    private AchievementSummaryModel achievementSummary;
    @SerializedName("SetSummary")
    private SetSummaryModel setSummary;
    @SerializedName("ItemSummary")
    private ItemSummaryModel itemSummary;
    @SerializedName("HasAgreedToEula")
    private boolean hasAgreedToEula;
    @SerializedName("MemberId")
    private int memberId;
    /**
     * The key ActivityNotificationCount maps to activityCount. Renaming the Java field keeps
     * parsing working, while changing the annotation string does not.
     */
    @SerializedName("ActivityNotificationCount")
    private int activityCount;

    public Dashboard(AchievementSummaryModel achievementSummary, SetSummaryModel setSummary,
                     ItemSummaryModel itemSummary, boolean hasAgreedToEula, int memberId, int activityCount) {
        this.achievementSummary = achievementSummary;
        this.setSummary = setSummary;
        this.itemSummary = itemSummary;
        this.hasAgreedToEula = hasAgreedToEula;
        this.memberId = memberId;
        this.activityCount = activityCount;
    }

    public AchievementSummaryModel getAchievementSummary() {
        return achievementSummary;
    }

    public ItemSummaryModel getItemSummary() {
        return itemSummary;
    }

    public SetSummaryModel getSetSummary() {
        return setSummary;
    }

    public boolean hasAgreedToEula() {
        return hasAgreedToEula;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getActivityCount() {
        return activityCount;
    }
}
