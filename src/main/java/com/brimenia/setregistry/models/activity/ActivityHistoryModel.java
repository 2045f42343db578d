/*
 * Holds one past activity notification read from JSON. It shares the request, date, title, nudge
 * and linkable text fields of ActivityActionModel, but carries a LinkableImageModel instead of an
 * action list and set id. Getters return the stored values unchanged, and nothing validates them.
 */
package com.brimenia.setregistry.models.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityHistoryModel implements Serializable {
    @SerializedName("RequestId")
    private String requestId;

    @SerializedName("Title")
    private String title;

    @SerializedName("Image")
    private LinkableImageModel image;

    @SerializedName("RequestType")
    private String requestType;

    @SerializedName("Nudge")
    private String nudge;

    @SerializedName("Subtitle")
    private LinkableTextModel subtitle;

    /**
     * Kept as the raw JSON string; nothing here parses or checks its format.
     */
    @SerializedName("Date")
    private String date;

    @SerializedName("Message")
    private LinkableTextModel message;

    /**
     * Parameter order differs from field order. Subtitle and message are adjacent parameters of
     * the same type, so swapping them, or any of the String arguments, still compiles.
     */
    public ActivityHistoryModel(String requestId, String requestType, LinkableImageModel image, String date,
                                String title, String nudge, LinkableTextModel subtitle, LinkableTextModel message){
        this.requestId = requestId;
        this.requestType = requestType;
        this.image = image;
        this.date = date;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
        this.nudge = nudge;
    }

    public String getTitle() {
        return title;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getDate() {
        return date;
    }

    public LinkableTextModel getSubtitle() {
        return subtitle;
    }

    public LinkableTextModel getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public LinkableImageModel getImage() {
        return image;
    }

    public String getNudge() {
        return nudge;
    }
}
