/*
 * Wraps the RecentRecords array of AuctionPriceInfoChild sales with a HasValue flag, and forms the
 * AuctionPriceInfo section of CertDetailsPCGS.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AuctionPriceInfo implements Serializable {
    @SerializedName("RecentRecords")
    private List<AuctionPriceInfoChild> auctionPriceInfoChild;

    @SerializedName("HasValue")
    private boolean hasValue;

    /**
     * The flag and the list are stored independently; nothing checks that a true flag comes with a
     * non-empty list.
     */
    public AuctionPriceInfo(boolean hasValue, List<AuctionPriceInfoChild> auctionPriceInfoChild){
        this.hasValue = hasValue;
        this.auctionPriceInfoChild = auctionPriceInfoChild;
    }

    public boolean doesHaveValue() {
        return hasValue;
    }

    public List<AuctionPriceInfoChild> getAuctionPriceInfoChild() {
        return auctionPriceInfoChild;
    }
}
