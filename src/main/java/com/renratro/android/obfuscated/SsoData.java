package com.renratro.android.obfuscated;

/**
 * RenratroId tokens found in a sibling app. accessToken/refreshToken are the shared sign-in
 * tokens; currentAccessToken is this app's stored token and updatedAccessToken/updatedRefreshToken
 * the sibling's newer ones for the same account.
 */
public class SsoData {
    public String accessToken;
    public String refreshToken;
    public String currentAccessToken;
    public String updatedAccessToken;
    public String updatedRefreshToken;

    @Override
    public String toString() {
        return "SsoData{accessToken=" + (accessToken != null) + ", refreshToken=" + (refreshToken != null)
                + ", updatedAccessToken=" + (updatedAccessToken != null) + "}";
    }
}
