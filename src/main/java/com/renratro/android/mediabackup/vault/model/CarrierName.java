/*
 * Carrier identifiers, each bound to a lowercase id string that toString returns in place of the
 * constant name.
 */
package com.renratro.android.mediabackup.vault.model;

import androidx.annotation.Nullable;

public enum CarrierName {
    Aff("aff"),
    Att("att"),
    Cricket("cricket"),
    Telus("telus");

    private final String mId;

    CarrierName(String id) {
        mId = id;
    }

    @Nullable
    public static CarrierName getCarrierNameFromId(String id) {
        for (CarrierName carrierName : CarrierName.values()) {
            if (carrierName.mId.equals(id)) {
                return carrierName;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mId;
    }
}
