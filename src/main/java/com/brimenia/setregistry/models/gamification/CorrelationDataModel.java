/*
 * Holds structured correlation data for an achievement, mapped by Gson. It has a collectors URL,
 * nested set, item, composite and showcase details, a numeric category, action, link and mobile
 * action strings, and a member id. Nested details whose keys are missing stay null, so callers
 * must check the getter that matches the case they handle. Every getter returns its field
 * unchanged.
 */
package com.brimenia.setregistry.models.gamification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CorrelationDataModel implements Serializable {

    @SerializedName("CollectorsUrl")
    private String url;
    @SerializedName("Set")
    private CorrelationSet setDetails;
    @SerializedName("Item")
    private CorrelationItem itemDetails;
    @SerializedName("Composite")
    private CorrelationComposite compositeDetails;
    @SerializedName("Showcase")
    private CorrelationShowcase showcaseDetails;
    /**
     * Category is an int here, whereas AchievementModel keeps its Category as a string, so the two
     * JSON keys with the same name carry different types.
     */
    @SerializedName("Category")
    private int category;
    @SerializedName("Action")
    private String action;
    @SerializedName("Link")
    private String link;
    /**
     * The JSON key Mobile maps to appAction, which is read through getAppAction.
     */
    @SerializedName("Mobile")
    private String appAction;
    @SerializedName("MemberId")
    private int memberId;

    public CorrelationDataModel(String url, CorrelationSet setDetails, CorrelationItem itemDetails,
                                CorrelationComposite compositeDetails, CorrelationShowcase showcaseDetails,
                                int category, String action, String link, String appAction,
                                int memberId) {
        this.url = url;
        this.setDetails = setDetails;
        this.itemDetails = itemDetails;
        this.compositeDetails = compositeDetails;
        this.showcaseDetails = showcaseDetails;
        this.category = category;
        this.action = action;
        this.link = link;
        this.appAction = appAction;
        this.memberId = memberId;
    }

    public CorrelationSet getSetDetails() {
        return setDetails;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public CorrelationItem getItemDetails() {
        return itemDetails;
    }

    public CorrelationComposite getCompositeDetails() {
        return compositeDetails;
    }

    public String getLink() {
        return link;
    }

    public String getAppAction() {
        return appAction;
    }

    public CorrelationShowcase getShowcaseDetails() {
        return showcaseDetails;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getCategory() {
        return category;
    }
}
