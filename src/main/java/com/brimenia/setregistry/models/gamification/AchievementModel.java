/*
 * Describes one achievement read from JSON by Gson: ids, title, description, points, medal image
 * URL, action text, completion date, progress, a correlation data string, a progress-count flag, a
 * qualifier and a category name. Every getter returns its field unchanged except getMedalUrl,
 * which turns a protocol-relative URL into an https one. Instances fill the lists of
 * AchievementSummaryModel, AchievementCategoryList and TestAchievement.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AchievementModel implements Serializable {

    /**
     * Id and AchievementId are two separate JSON values held side by side, and nothing here ties
     * one to the other.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("AchievementId")
    private int achievementId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("Points")
    private int points;
    @SerializedName("MedalUrl")
    private String medalUrl;
    @SerializedName("ActionText")
    private String actionText;
    /**
     * The completion date stays a raw string from the JSON, with no parsing or format check here.
     */
    @SerializedName("CompletedOn")
    private String dateCompleted;
    @SerializedName("Progress")
    private int progress;
    @SerializedName("CorrelationData")
    private String correlationData;
    @SerializedName("IsProgressCount")
    private boolean isProgressCount;
    @SerializedName("Qualifier")
    private int qualifier;
    @SerializedName("Category")
    private String achievementCategory;

    public AchievementModel(int id, int achievementId, String title, String description, int points,
                            String medalUrl, String actionText, String dateCompleted, int progress,
                            String correlationData, boolean isProgressCount, int qualifier, String achievementCategory) {
        this.id = id;
        this.achievementId = achievementId;
        this.title = title;
        this.description = description;
        this.points = points;
        this.medalUrl = medalUrl;
        this.actionText = actionText;
        this.dateCompleted = dateCompleted;
        this.progress = progress;
        this.correlationData = correlationData;
        this.isProgressCount = isProgressCount;
        this.qualifier = qualifier;
        this.achievementCategory = achievementCategory;
    }

    public int getId() {
        return id;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public String getTitle() {
        return title;
    }

    public int getPoints() {
        return points;
    }

    public String getDateCompleted() {
        return dateCompleted;
    }

    public String getDescription() {
        return description;
    }

    public String getMedalUrl() {
        return medalUrl != null && medalUrl.startsWith("//") ? "https:" + medalUrl : medalUrl;
    }

    public String getActionText(){
        return actionText;
    }

    public int getProgress() {
        return progress;
    }

    public String getCorrelationData() {
        return correlationData;
    }

    public boolean isProgressCount() {
        return isProgressCount;
    }

    public int getQualifier() {
        return qualifier;
    }

    public String getAchievementCategory() {
        return achievementCategory;
    }
}
