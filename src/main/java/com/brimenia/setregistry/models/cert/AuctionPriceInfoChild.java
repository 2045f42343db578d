/*
 * Describes one recorded auction sale in the RecentRecords list of AuctionPriceInfo. Names, grade,
 * source link and sale date are strings and the price is a double. The constructor or Gson sets
 * the values once, and getters only read them back.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuctionPriceInfoChild implements Serializable {
    @SerializedName("SpecNo")
    private String specNo;

    @SerializedName("AuctionID")
    private int auctionID;

    /**
     * A double holds decimal amounts such as 0.10 only approximately, so a sum of prices can drift
     * in the last digits.
     */
    @SerializedName("Price")
    private double price;

    @SerializedName("AuctioneerName")
    private String auctioneerName;

    @SerializedName("AuctionName")
    private String auctionName;

    @SerializedName("CoinName")
    private String coinName;

    @SerializedName("DisplayGrade")
    private String displayGrade;

    @SerializedName("GradingService")
    private String gradingService;

    @SerializedName("OriginalAuctionURL")
    private String originalAuctionUrl;

    /**
     * Stored as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("SaleDate")
    private String saleDate;

    /**
     * Parameter order differs from field order: auctionID comes before specNo, and price sits
     * between originalAuctionUrl and gradingService. Five String parameters run in a row, so a
     * swapped argument still compiles.
     */
    public AuctionPriceInfoChild(int auctionID, String specNo, String auctioneerName, String auctionName, String coinName,
                                 String displayGrade, String originalAuctionUrl, double price, String gradingService,
                                 String saleDate){
        this.auctionID = auctionID;
        this.specNo = specNo;
        this.auctioneerName = auctioneerName;
        this.auctionName = auctionName;
        this.coinName = coinName;
        this.displayGrade = displayGrade;
        this.originalAuctionUrl = originalAuctionUrl;
        this.price = price;
        this.gradingService = gradingService;
        this.saleDate = saleDate;
    }

    public int getAuctionID() {
        return auctionID;
    }

    public double getPrice() {
        return price;
    }

    public String getAuctioneerName() {
        return auctioneerName;
    }

    public String getAuctionName() {
        return auctionName;
    }

    public String getCoinName() {
        return coinName;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    public String getGradingService() {
        return gradingService;
    }

    public String getOriginalAuctionUrl() {
        return originalAuctionUrl;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getSpecNo() {
        return specNo;
    }
}
