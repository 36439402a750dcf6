/*
 * Maps each offer kind to the path segment used for its API calls, read through getApiPath.
 */
package com.renratro.android.mediabackup.vault.http;

public enum OfferType {
    Throwback("throwback"),
    StyleTransfer("styleTransfer");

    private String mApiPath;

    OfferType(String apiPath) {
        mApiPath = apiPath;
    }

    public String getApiPath() {
        return mApiPath;
    }
}
