/*
 * Wraps one PriceInfoChild, under the key PriceInfo, together with a HasValue flag. The
 * constructor accepts any combination of flag and child, including a null child with a true flag.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceInfoParent implements Serializable {
    @SerializedName("PriceInfo")
    private PriceInfoChild priceInfoChild;

    @SerializedName("HasValue")
    private boolean hasValue;

    public PriceInfoParent(boolean hasValue, PriceInfoChild priceInfoChild){
        this.hasValue = hasValue;
        this.priceInfoChild = priceInfoChild;
    }

    public boolean doesHaveValue() {
        return hasValue;
    }

    public PriceInfoChild getPriceInfoChild() {
        return priceInfoChild;
    }
}
