/*
 * Gson-mapped reply to a removal request: the item id, the server's message, and whether the
 * request was sent.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemovalRequestResponse implements Serializable {

    @SerializedName("ItemID")
    private int itemId;

    @SerializedName("ResultMessage")
    private String resultMessage;

    /**
     * The JSON Success key is stored as sent and read through didSend(); the constructor takes
     * sent before resultMessage.
     */
    @SerializedName("Success")
    private boolean sent;

    public RemovalRequestResponse(int itemId, boolean sent, String resultMessage) {
        this.itemId = itemId;
        this.sent = sent;
        this.resultMessage = resultMessage;
    }

    public int getItemId() {
        return itemId;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public boolean didSend() {
        return sent;
    }
}
