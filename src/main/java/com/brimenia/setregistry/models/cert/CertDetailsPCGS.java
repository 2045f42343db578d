/*
 * Groups six sections of certificate data, each read from its own JSON object key: cert data,
 * price, population, images, auction sales and set registry data. CertInfo, PriceInfoParent,
 * PopulationInfo, ImagesInfo and AuctionPriceInfo each carry their own HasValue flag, so one
 * section can be empty while others hold data.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertDetailsPCGS implements Serializable {
    /**
     *  Cert details from Pcgs
     */

    @SerializedName("CertInfo")
    private CertInfo certInfo;

    /**
     * The JSON key PriceInfo here holds a PriceInfoParent, whose own PriceInfo key holds the
     * PriceInfoChild, so the payload nests PriceInfo inside PriceInfo.
     */
    @SerializedName("PriceInfo")
    private PriceInfoParent priceInfoParent;

    @SerializedName("PopulationInfo")
    private PopulationInfo popInfo;

    @SerializedName("ImagesInfo")
    private ImagesInfo imagesInfo;

    @SerializedName("AuctionPriceInfo")
    private AuctionPriceInfo auctionInfo;

    @SerializedName("SetRegistryInfo")
    private SetRegistryInfo setRegistryInfo;

    public CertDetailsPCGS(CertInfo certInfo, PriceInfoParent priceInfoParent, PopulationInfo popInfo,
                           ImagesInfo imagesInfo, AuctionPriceInfo auctionInfo, SetRegistryInfo setRegistryInfo){
        this.certInfo = certInfo;
        this.priceInfoParent = priceInfoParent;
        this.popInfo = popInfo;
        this.imagesInfo = imagesInfo;
        this.auctionInfo = auctionInfo;
        this.setRegistryInfo = setRegistryInfo;
    }

    public AuctionPriceInfo getAuctionInfo() {
        return auctionInfo;
    }

    public CertInfo getCertInfo() {
        return certInfo;
    }

    public ImagesInfo getImagesInfo() {
        return imagesInfo;
    }

    public PopulationInfo getPopInfo() {
        return popInfo;
    }

    public PriceInfoParent getPriceInfoParent() {
        return priceInfoParent;
    }

    public SetRegistryInfo getSetRegistryInfo() {
        return setRegistryInfo;
    }
}
