package com.renratro.android.obfuscated;

import android.app.PendingIntent;

/**
 * An activity that can launch a system request (such as the media delete confirmation) and
 * report its outcome; results come back with request code 7923.
 */
public interface PermissionActivity {

    interface ResultCallback {
        /** granted is true when the request ended with RESULT_OK. */
        void onResult(boolean granted);
    }

    /** Stores callback for the result and starts pendingIntent through MediaDeleteLauncher. */
    void requestMediaDelete(PendingIntent pendingIntent, ResultCallback callback);
}
