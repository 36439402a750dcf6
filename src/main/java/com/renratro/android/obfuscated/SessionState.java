package com.renratro.android.obfuscated;

/**
 * The signed-in session held in memory. reset() ends it, so that the next call asks for new
 * tokens instead of reusing those of the removed account.
 */
public final class SessionState {
    private static final SessionState sInstance = new SessionState();

    private SessionState() {
    }

    public static SessionState getInstance() {
        return sInstance;
    }

    public void reset() {
        AuthorizedApiClient.sCachedToken = null;
        ApiClient.preSignUpToken = null;
    }
}
