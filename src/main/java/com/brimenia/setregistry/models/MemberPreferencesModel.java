/*
 * Gson-mapped member preferences: whether the inventory is locked, its lock dates, and whether
 * official images are enabled. Values are read only through getters.
 */
package com.brimenia.setregistry.models;

import com.google.gson.annotations.SerializedName;
import com.brimenia.setregistry.models.inventory.LockDateModel;

import java.io.Serializable;

public class MemberPreferencesModel implements Serializable {

    @SerializedName("IsInventoryLocked")
    private boolean isInventoryLocked;

    /**
     * Filled from the nested InventoryLock object and null when it is absent; it is set
     * independently of IsInventoryLocked, and the model does not tie the two together.
     */
    @SerializedName("InventoryLock")
    private LockDateModel lockDates;

    @SerializedName("EnableOfficialImages")
    private boolean enableOfficialImages;

    public MemberPreferencesModel(boolean isInventoryLocked, LockDateModel lockDates, boolean enableOfficialImages) {
        this.isInventoryLocked = isInventoryLocked;
        this.lockDates = lockDates;
        this.enableOfficialImages = enableOfficialImages;
    }

    public boolean areOfficialImagesEnabled() {
        return enableOfficialImages;
    }

    public boolean isInventoryLocked() {
        return isInventoryLocked;
    }

    public LockDateModel getLockDates() {
        return lockDates;
    }
}
