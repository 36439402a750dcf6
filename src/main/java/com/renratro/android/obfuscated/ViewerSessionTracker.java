package com.renratro.android.obfuscated;

/** Analytics hook for the full-screen viewer. */
public final class ViewerSessionTracker {
    private ViewerSessionTracker() {
    }

    /** A viewer session starts: queued analytics events of the previous screen are sent. */
    public static void onViewerOpened() {
        AnalyticsTracker2.flush();
    }
}
