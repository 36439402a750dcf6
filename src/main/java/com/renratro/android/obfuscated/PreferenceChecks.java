package com.renratro.android.obfuscated;

/**
 * Whether the last MainActivity of this process has been destroyed. Background loads (gallery pages,
 * throwbacks, offer rotation) read it to stop work nobody will see.
 */
public final class PreferenceChecks {
    public static volatile boolean mainActivityDestroyed;

    public static void setMainActivityDestroyed(boolean destroyed) {
        mainActivityDestroyed = destroyed;
    }

    public static boolean isActive() {
        return mainActivityDestroyed;
    }

    public static boolean isEnabled() {
        return mainActivityDestroyed;
    }

    public static boolean shouldSkipThrowbacks() {
        return mainActivityDestroyed;
    }

    public static boolean shouldStopLoading() {
        return mainActivityDestroyed;
    }
}
