package com.renratro.android.obfuscated;

/**
 * Process-wide UI flags. The return flag is raised when an album view closes (except one opened
 * from the weekly goal): explore screens above the main screen then finish, the main screen
 * switches to the explore tab, and the explore screen selects its Albums tab and clears the flag.
 */
public final class NetworkStateHolder {
    private static final NetworkStateHolder sInstance = new NetworkStateHolder();

    private volatile boolean mReturnToAlbums;
    private volatile boolean mNoNetworkPopupShown;

    private NetworkStateHolder() {
    }

    public static NetworkStateHolder getInstance() {
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        mReturnToAlbums = enabled;
    }

    public void setTabSwitchPending(boolean pending) {
        mReturnToAlbums = pending;
    }

    public boolean isOnline() {
        return mReturnToAlbums;
    }

    public boolean isTabSwitchPending() {
        return mReturnToAlbums;
    }

    public boolean shouldFinish() {
        return mReturnToAlbums;
    }

    public boolean shouldFinishActivities() {
        return mReturnToAlbums;
    }

    public boolean shouldCloseScreens() {
        return mReturnToAlbums;
    }

    public boolean isNoNetworkPopupShown() {
        return mNoNetworkPopupShown;
    }

    public void setNoNetworkPopupShown(boolean shown) {
        mNoNetworkPopupShown = shown;
    }
}
