package com.renratro.android.obfuscated;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;

/** Name used by the multi-select views for {@link DeleteConfirmDialog}. */
public class DeleteCallbacks extends DeleteConfirmDialog {

    public DeleteCallbacks(@NonNull Activity activity, boolean showProgress, UIEventScreen screen, String analyticSource) {
        super(activity, showProgress, screen, analyticSource);
    }

    /**
     * Called as a screen of selected media closes. The dialogs keep no state between screens, so
     * there is nothing left to clear.
     */
    public static void reset() {
    }
}
