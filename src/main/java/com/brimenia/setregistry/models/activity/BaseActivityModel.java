/*
 * Top-level activity payload: Gson maps the ActionableNotifications array to a list of
 * ActivityActionModel and the ActivityNotifications array to a list of ActivityHistoryModel. Both
 * getters return the held list references directly, so callers share the same lists.
 */
package com.brimenia.setregistry.models.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaseActivityModel implements Serializable {
    @SerializedName("ActionableNotifications")
    private List<ActivityActionModel> activityActions;

    @SerializedName("ActivityNotifications")
    private List<ActivityHistoryModel> activityHistory;

    public BaseActivityModel(List<ActivityActionModel> activityActions, List<ActivityHistoryModel> activityHistory) {
        this.activityActions = activityActions;
        this.activityHistory = activityHistory;
    }

    public List<ActivityActionModel> getActivityActions() {
        return activityActions;
    }

    public List<ActivityHistoryModel> getActivityHistory() {
        return activityHistory;
    }
}
