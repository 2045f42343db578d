/*
 * Models the full detail record of one item as Gson reads it. It holds identity and spec fields,
 * sale and purchase data, population counts, variety text, a list of gallery images and the same
 * valuation fields Item carries. It is built either by Gson or by its positional constructor and
 * afterward is read only through getters. Compared with Item, it keys the card number as
 * CardNumber, keeps images as ItemImage objects with edit flags, and adds cost, price and sale
 * figures.
 */
package com.brimenia.setregistry.models.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemDetail implements Serializable{

    /**
     * The empty-string default runs only when a constructor runs. Gson builds this class without
     * calling a constructor because none takes no arguments, so a response missing DisplayVariety
     * leaves this field null. The positional constructor overwrites it with whatever is passed.
     */
    @SerializedName("DisplayVariety")
    private String displayVariety = "";
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("Denomination")
    private String denomination;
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
    /**
     * Cost and SoldPrice are primitive doubles that read as 0.0 when absent, whereas Price is a
     * nullable Float. A zero cost therefore cannot be told apart from a missing one.
     */
    @SerializedName("Cost")
    private double cost;
    @SerializedName("DisplayGrade")
    private String displayGrade;
    @SerializedName("Price")
    private Float price;
    @SerializedName("Source")
    private String source;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("Buyer")
    private String buyer;
    /**
     * SaleDate and PurchaseDate are kept as text, with no date parsing or validation here.
     */
    @SerializedName("SaleDate")
    private String saleDate;
    @SerializedName("SoldPrice")
    private double soldPrice;
    @SerializedName("Location")
    private int location;
    /**
     * Population and PopulationHigher are plain ints and read as 0 when the payload omits them.
     */
    @SerializedName("Population")
    private int population;
    @SerializedName("PopulationHigher")
    private int populationHigher;
    /**
     * Holds gallery images with their own ids and edit flags rather than the inventory image
     * types. It is null when Images is absent.
     */
    @SerializedName("Images")
    private List<ItemImage> images;
    @SerializedName("Variety")
    private String variety;
    @SerializedName("MajorVariety")
    private String majorVariety;
    @SerializedName("DieVariety")
    private String dieVariety;
    @SerializedName("Date")
    private String date;
    @SerializedName("Country")
    private String country;
    /**
     * The PersonalNotes key fills this field, which getNotes returns.
     */
    @SerializedName("PersonalNotes")
    private String notes;
    @SerializedName("PurchaseDate")
    private String purchaseDate;
    @SerializedName("PriceChange")
    private int priceChange;
    @SerializedName("SpecID")
    private int specId;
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
     * Arguments are positional, and their order differs from the fields. Date follows variety,
     * ahead of majorVariety and dieVariety; sport comes late, after country; displayVariety sits
     * near the end; and the last parameter fills itemValueType.
     */
    public ItemDetail(String cardNumber, String denomination, int itemId, String certNo, String specNo,
                      String description, double cost, String displayGrade, Float price, String source,
                      String comments, String buyer, String saleDate, double soldPrice, int location,
                      int population, int populationHigher, List<ItemImage> images, String variety,String date,
                      String majorVariety, String dieVariety, String country, String sport, String notes,
                      String purchaseDate, int priceChange, String displayVariety, int specId, Float aprValue, boolean aprValueUpdated,
                      Float priceGuideValue, int priceGuideValueChange, Float userValue, int itemValuetype) {
        this.cardNumber = cardNumber;
        this.denomination = denomination;
        this.sport = sport;
        this.itemId = itemId;
        this.certNo = certNo;
        this.specNo = specNo;
        this.description = description;
        this.cost = cost;
        this.displayGrade = displayGrade;
        this.price = price;
        this.source = source;
        this.comments = comments;
        this.buyer = buyer;
        this.saleDate = saleDate;
        this.soldPrice = soldPrice;
        this.location = location;
        this.population = population;
        this.populationHigher = populationHigher;
        this.images = images;
        this.variety = variety;
        this.majorVariety = majorVariety;
        this.dieVariety = dieVariety;
        this.date = date;
        this.country = country;
        this.notes = notes;
        this.purchaseDate = purchaseDate;
        this.priceChange = priceChange;
        this.displayVariety = displayVariety;
        this.specId = specId;
        this.aprValue = aprValue;
        this.aprValueUpdated = aprValueUpdated;
        this.priceGuideValue = priceGuideValue;
        this.priceGuideValueChange = priceGuideValueChange;
        this.userValue = userValue;
        this.itemValueType = itemValuetype;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getSport() {
        return sport;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getItemId() {
        return itemId;
    }

    public double getCost() {
        return cost;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    public int getLocation() {
        return location;
    }

    public int getPopulation() {
        return population;
    }

    public int getPopulationHigher() {
        return populationHigher;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecNo() {
        return specNo;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<ItemImage> getImages() {
        return images;
    }

    public Float getPrice() {
        return price;
    }

    public double getSoldPrice() {
        return soldPrice;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getComments() {
        return comments;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSource() {
        return source;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public String getVariety() {
        return variety;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * PriceChange is separate from PriceGuideValueChange, and each is stored and returned
     * unchanged.
     */
    public int getPriceChange() {
        return priceChange;
    }

    public boolean isAprValueUpdated() {
        return aprValueUpdated;
    }

    /**
     * Null when APRValue is missing, so unboxing the result to float would throw a
     * NullPointerException.
     */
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
