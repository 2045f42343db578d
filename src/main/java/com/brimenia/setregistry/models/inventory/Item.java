/*
 * Models one inventory entry as Gson reads it from an ItemList array. It holds identity fields,
 * grade and description text, four image lists and valuation figures. An Item is filled either by
 * Gson or by the long positional constructor, and has getters but no setters, so it stays fixed
 * after it is built except through the lists its getters return. Values that may be missing are
 * boxed Float, while ids, codes and flags are primitives that default to 0 or false.
 */
package com.brimenia.setregistry.models.inventory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {

    @SerializedName("CardNo")
    private String cardNo;
    @SerializedName("Sport")
    private String sport;
    @SerializedName("ItemID")
    private int itemId;
    @SerializedName("CertNo")
    private String certNo;
    @SerializedName("SpecNo")
    private String specNo;
    @SerializedName("Description")
    private String description;
    @SerializedName("DisplayGrade")
    private String displayGrade;
    @SerializedName("Added")
    private String added;
    /**
     * Location is a primitive int, so a missing key reads as 0 rather than null; the same holds
     * for ItemID, SpecID, PriceGuideValueChange and ItemValueType.
     */
    @SerializedName("Location")
    private int location;
    /**
     * The three non-user lists share one image type and differ only in the key each is read from.
     * Any of them is null when its key is missing.
     */
    @SerializedName("TrueViewImageList")
    private List<NonUserImage> trueViewImageList;
    @SerializedName("SecurePlusImageList")
    private List<NonUserImage> securePlusImageList;
    @SerializedName("CoinFactsImageList")
    private List<NonUserImage> coinfactsImageList;
    @SerializedName("ImageList")
    private List<UserImage> userImageList;
    @SerializedName("Denomination")
    private String denomination;
    @SerializedName("SpecID")
    private int specId;
    /**
     * A boxed Float keeps null distinct from zero, so callers must null-check these three values
     * before unboxing them.
     */
    @SerializedName("APRValue")
    private Float aprValue;
    @SerializedName("APRValueUpdated")
    private boolean aprValueUpdated;
    @SerializedName("PriceGuideValue")
    private Float priceGuideValue;
    @SerializedName("PriceGuideValueChange")
    private int priceGuideValueChange;
    @SerializedName("UserValue")
    private Float userValue;
    @SerializedName("ItemValueType")
    private int itemValueType;

    /**
     * Arguments are positional: specNo comes before certNo, unlike the field order, and userImages
     * fills the ImageList field.
     */
    public Item(String cardNo, String sport, int itemId, String specNo, String certNo, String description,
                String displayGrade, String added, int location, boolean imageAllowed,
                List<NonUserImage> trueViewImageList, List<NonUserImage> securePlusImageList, List<NonUserImage> coinfactsImageList,
                List<UserImage> userImages, String denomination, int specId, Float aprValue, boolean aprValueUpdated, Float priceGuideValue,
                int priceGuideValueChange, Float userValue, int itemValueType){
        this.cardNo = cardNo;
        this.sport = sport;
        this.itemId = itemId;
        this.specNo = specNo;
        this.certNo = certNo;
        this.description = description;
        this.displayGrade = displayGrade;
        this.added = added;
        this.location = location;
        this.trueViewImageList = trueViewImageList;
        this.securePlusImageList = securePlusImageList;
        this.coinfactsImageList = coinfactsImageList;
        this.userImageList = userImages;
        this.denomination = denomination;
        this.specId = specId;
        this.aprValue = aprValue;
        this.aprValueUpdated = aprValueUpdated;
        this.priceGuideValue = priceGuideValue;
        this.priceGuideValueChange = priceGuideValueChange;
        this.userValue = userValue;
        this.itemValueType = itemValueType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getSport() {
        return sport;
    }

    public String getDescription() {
        return description;
    }

    public int getItemId() {
        return itemId;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getSpecNo() {
        return specNo;
    }

    public String getAdded() {
        return added;
    }

    public int getLocation() {
        return location;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this Item.
     */
    public List<UserImage> getUserImageList() {
        return userImageList;
    }

    public List<NonUserImage> getTrueViewImageList() {
        return trueViewImageList;
    }

    public List<NonUserImage> getCoinfactsImageList() {
        return coinfactsImageList;
    }

    public List<NonUserImage> getSecurePlusImageList() {
        return securePlusImageList;
    }

    public String getDenomination() {
        return denomination;
    }

    public boolean isAprValueUpdated() {
        return aprValueUpdated;
    }

    public Float getAprValue() {
        return aprValue;
    }

    public Float getPriceGuideValue() {
        return priceGuideValue;
    }

    public Float getUserValue() {
        return userValue;
    }

    public int getItemValueType() {
        return itemValueType;
    }

    public int getPriceGuideValueChange(){
        return priceGuideValueChange;
    }

    public int getSpecId(){
        return specId;
    }
}
