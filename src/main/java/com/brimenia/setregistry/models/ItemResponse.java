/*
 * Gson-mapped result of adding an item by certificate number. QuickAddHelper branches on
 * resultStatus and itemId, shows resultMessage, and passes achievements to
 * BaseActivity.showAchievements. Instances have no setters; values come from the constructor or
 * Gson.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.gamification.AchievementModel;

import java.io.Serializable;
import java.util.List;

public class ItemResponse implements Serializable {

    @SerializedName("CertNo")
    private String certNo;

    /**
     * Missing keys leave this primitive at 0, so even a status of 0 skips the quick-add success
     * branch, which needs an id above zero.
     */
    @SerializedName("ItemID")
    private int itemId;

    /**
     * Compared with QuickAddHelper's STATUS_ constants 0 through 5; an absent key reads as 0, the
     * value of STATUS_ADDED.
     */
    @SerializedName("ResultStatus")
    private int resultStatus;

    @SerializedName("ResultMessage")
    private String resultMessage;

    /**
     * Exposed through wasSuccessful(); QuickAddHelper decides outcomes from resultStatus and
     * itemId rather than this flag.
     */
    @SerializedName("Success")
    private boolean success;

    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievements;

    public ItemResponse(String certNo, int itemId, int resultStatus, String resultMessage, boolean success, List<AchievementModel> achievements) {
        this.certNo = certNo;
        this.itemId = itemId;
        this.resultStatus = resultStatus;
        this.resultMessage = resultMessage;
        this.success = success;
        this.achievements = achievements;
    }

    public String getCertNo() {
        return certNo;
    }

    public int getItemId() {
        return itemId;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public boolean wasSuccessful() {
        return success;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }
}
