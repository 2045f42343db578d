/*
 * Holds one actionable activity notification as Gson reads it from JSON, with each field bound to
 * a case-sensitive key by its SerializedName annotation. Link-capable text parts use
 * LinkableTextModel. The class has no setters, so values arrive only through the constructor or
 * through Gson's reflective field writes.
 */
package com.brimenia.setregistry.models.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActivityActionModel implements Serializable {
    @SerializedName("RequestId")
    private String requestId;

    @SerializedName("Message")
    private LinkableTextModel message;

    @SerializedName("Subtitle")
    private LinkableTextModel subtitle;

    /**
     * The getter hands back this same list reference, so a caller's edits change this model too.
     */
    @SerializedName("Actions")
    private List<String> actions;

    @SerializedName("Date")
    private String date;

    @SerializedName("Nudge")
    private String nudge;

    @SerializedName("RequestType")
    private String requestType;

    @SerializedName("Title")
    private String title;

    /**
     * This is a boxed Integer, unlike the int ids in LinkableTextModel, so it can be null;
     * unboxing a null into an int throws NullPointerException.
     */
    @SerializedName("SetId")
    private Integer setId;

    public ActivityActionModel(String requestId, String requestType, String date, String title, String nudge,
                               LinkableTextModel subtitle, LinkableTextModel message, List<String> actions,
                               Integer setId){
        this.requestId = requestId;
        this.requestType = requestType;
        this.date = date;
        this.title = title;
        this.nudge = nudge;
        this.subtitle = subtitle;
        this.message = message;
        this.actions = actions;
        this.setId = setId;
    }

    public String getRequestId() {
        return requestId;
    }

    public LinkableTextModel getMessage() {
        return message;
    }

    public LinkableTextModel getSubtitle() {
        return subtitle;
    }

    public List<String> getActions() {
        return actions;
    }

    public String getDate() {
        return date;
    }

    public String getNudge() {
        return nudge;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getTitle() {
        return title;
    }

    public Integer getSetId() {
        return setId;
    }
}
