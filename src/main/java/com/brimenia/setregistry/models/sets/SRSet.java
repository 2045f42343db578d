/*
 * Describes one set in a list, with Gson binding each field to a capitalised JSON key and getters
 * exposing them read-only. Identity comes from SetID and CompositeID, progress from Completion
 * against CompositeRequired, and money from Cost and Price, while AwardList nests Badge objects.
 * SetList holds a list of these, and SerializedName keeps the binding tied to the JSON keys
 * whatever the fields are called.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SRSet implements Serializable {

    @SerializedName("SetID")
    private int setId;

    @SerializedName("Name")
    private String name;

    @SerializedName("Description")
    private String description;

    @SerializedName("CompositeID")
    private int compositeId;

    @SerializedName("Rank")
    private int rank;

    @SerializedName("CompositeName")
    private String compositeName;

    /**
     * Grade and Rating are doubles here, while SetDetailModel receives the same keys as strings,
     * so code that moves a value between the two must convert it.
     */
    @SerializedName("Grade")
    private double grade;

    @SerializedName("Rating")
    private double rating;

    /**
     * Completion, Cost and Price are floats: Gson parses JSON numbers into them and leaves 0 when
     * a key is absent.
     */
    @SerializedName("Completion")
    private float completion;

    @SerializedName("CompositeRequired")
    private int compositeRequired;

    @SerializedName("Cost")
    private float cost;

    @SerializedName("Price")
    private float price;

    @SerializedName("Published")
    private boolean published;

    /**
     * Null when the JSON has no AwardList key, since Gson leaves unmatched reference fields at
     * their default.
     */
    @SerializedName("AwardList")
    private List<Badge> awardList;

    public SRSet(int setId, String name, String description, int compositeId, int rank, String compositeName, double grade, double rating, float completion, int compositeRequired, float cost, float price, boolean published, List<Badge> awardList) {
        this.setId = setId;
        this.name = name;
        this.description = description;
        this.compositeId = compositeId;
        this.rank = rank;
        this.compositeName = compositeName;
        this.grade = grade;
        this.rating = rating;
        this.completion = completion;
        this.compositeRequired = compositeRequired;
        this.cost = cost;
        this.price = price;
        this.published = published;
        this.awardList = awardList;
    }

    public String getName() {
        return name;
    }

    public int getSetId() {
        return setId;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public String getDescription() {
        return description;
    }

    public int getCompositeId() {
        return compositeId;
    }

    public boolean isPublished() {
        return published;
    }

    public double getGrade() {
        return grade;
    }

    public double getRating() {
        return rating;
    }

    public float getCompletion() {
        return completion;
    }

    public int getCompositeRequired() {
        return compositeRequired;
    }

    public float getCost() {
        return cost;
    }

    public float getPrice() {
        return price;
    }

    public int getRank() {
        return rank;
    }

    public List<Badge> getAwardList() {
        return awardList;
    }
}
