// Stand-in for the crash-reporting SDK's FirebaseCrashlytics. Nothing is sent anywhere: the user id,
// custom keys and recorded exceptions are written to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
