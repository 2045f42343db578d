/*
 * Holds the detail view of one set: header figures as text plus the list of SetItem entries under
 * Items. Gson fills the fields from the named JSON keys, while the constructor and getters only
 * pass values through. hasAlbum reports whether the HasAlbum flag was true.
 */
package com.brimenia.setregistry.models.sets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SetDetailModel implements Serializable {
    @SerializedName("SetName")
    private String setName;

    @SerializedName("CompositeName")
    private String compositeName;

    @SerializedName("Rank")
    private int rank;

    /**
     * Grade, Rating, Completion and both totals arrive as strings, so they are shown as sent and
     * need parsing before any arithmetic.
     */
    @SerializedName("Grade")
    private String grade;

    @SerializedName("Rating")
    private String rating;

    @SerializedName("Completion")
    private String completion;

    @SerializedName("TotalCost")
    private String totalCost;

    @SerializedName("TotalPrice")
    private String totalPrice;

    @SerializedName("Items")
    private List<SetItem> setItems;

    @SerializedName("HasAlbum")
    private boolean hasAlbum;

    /**
     * The constructor takes hasAlbum before setItems, the reverse of the field order, so calls
     * must follow the parameter list rather than the declarations.
     */
    public SetDetailModel(String setName, String compositeName, int rank, String grade, String rating, String completion, String totalCost, String totalPrice, boolean hasAlbum, List<SetItem> setItems) {
        this.setName = setName;
        this.compositeName = compositeName;
        this.rank = rank;
        this.grade = grade;
        this.rating = rating;
        this.completion = completion;
        this.totalCost = totalCost;
        this.totalPrice = totalPrice;
        this.setItems = setItems;
        this.hasAlbum = hasAlbum;
    }

    public int getRank() {
        return rank;
    }

    public List<SetItem> getSetItems() {
        return setItems;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public String getGrade() {
        return grade;
    }

    public String getSetName() {
        return setName;
    }

    public String getRating() {
        return rating;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public boolean hasAlbum() {
        return hasAlbum;
    }
}
