/*
 * Holds two lists of PSACertField, read from the PSACertData and DNACertData keys, and its getters
 * return the stored lists directly.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CertDetailsPSA implements Serializable {
    /**
     *  Cert details from Psa
     */

    @SerializedName("PSACertData")
    private List<PSACertField> certPSAFields;

    @SerializedName("DNACertData")
    private List<PSACertField> certDNAFields;

    /**
     * Both parameters have the same type, so passing them in swapped order compiles without error.
     */
    public CertDetailsPSA(List<PSACertField> certPSAFields, List<PSACertField> certDNAFields){
        this.certPSAFields = certPSAFields;
        this.certDNAFields = certDNAFields;
    }

    public List<PSACertField> getCertDNAFields() {
        return certDNAFields;
    }

    public List<PSACertField> getCertPSAFields() {
        return certPSAFields;
    }
}
