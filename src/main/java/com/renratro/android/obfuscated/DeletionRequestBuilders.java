/*
 * Returns a new DeletionRequest.Builder from the Android measurement API on each call.
 */
package com.renratro.android.obfuscated;

import android.adservices.measurement.DeletionRequest;

public final class DeletionRequestBuilders {
    public static DeletionRequest.Builder newBuilder() {
        return new DeletionRequest.Builder();
    }
}
