package com.brimenia.setregistry.models.whatif;

import com.brimenia.setregistry.models.gamification.AchievementModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What-if reply: the sets an item would improve and any medals earned by asking.
 */
public class WhatIfResult implements Serializable {

    @SerializedName("SetList")
    private List<WhatIfSetModel> setList;
    @SerializedName("CompletedAchievements")
    private List<AchievementModel> achievements;

    public List<WhatIfSetModel> getSetList() {
        return setList;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }
}
