// Stand-in for the marketing-messages SDK's entry point (com.iterable.iterableapi.IterableApi). No
// account is contacted: setting up the SDK and naming the user are only noted in the Android log.
package com.iterable.iterableapi;

import android.content.Context;
import android.util.Log;

public class IterableApi {

    private static final String TAG = "IterableApi";
    private static final IterableApi INSTANCE = new IterableApi();

    public static IterableApi getInstance() {
        return INSTANCE;
    }

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        Log.i(TAG, "initialized, push integration " + config.pushIntegrationName
                + ", auto push registration " + config.autoPushRegistration);
    }

    public void setEmail(String email) {
        Log.i(TAG, "user email set");
    }
}
