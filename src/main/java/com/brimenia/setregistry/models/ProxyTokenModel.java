/*
 * Gson-mapped holder for one Token string; with no setters, it is set only by the constructor or
 * Gson.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProxyTokenModel implements Serializable {

    @SerializedName("Token")
    private String token;

    public ProxyTokenModel(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
