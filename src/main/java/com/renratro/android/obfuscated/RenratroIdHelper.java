package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the claims of RenratroId access tokens (JWT) and keeps the values derived from them.
 */
public final class RenratroIdHelper {

    public static final Logger log = LoggerFactory.getLogger(RenratroIdHelper.class);

    /**
     * The token's payload claims, or null when the token is not a readable JWT.
     */
    public static JSONObject getClaims(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.warn("Unreadable access token", e);
            return null;
        }
    }

    public static String getEmail(String token) {
        JSONObject claims = getClaims(token);
        return claims == null ? null : claims.optString("email", null);
    }

    /**
     * True for a readable token that names its account's email, expired or not: the SSO helper
     * compares the emails of the app's own token and the sibling app's.
     */
    public static boolean isValidToken(String token) {
        return getEmail(token) != null;
    }

    /**
     * True for a readable token whose expiry ("exp", seconds) lies in the future.
     */
    public static boolean isAccessTokenValid(Context context, String accessToken) {
        JSONObject claims = getClaims(accessToken);
        if (claims == null) {
            return false;
        }
        long expiresAtSeconds = claims.optLong("exp", 0L);
        return expiresAtSeconds * 1000L > System.currentTimeMillis();
    }

    public static boolean hasValidAccessToken(Context context) {
        return isAccessTokenValid(context, DeviceSetting.RenratroIdAccessToken.getValue(context));
    }

    /**
     * Stores the user id (subject claim) of the given access token.
     */
    public static void saveAccessToken(Context context, String accessToken) {
        JSONObject claims = getClaims(accessToken);
        if (claims != null && claims.has("sub")) {
            DeviceSetting.RenratroId.setValue(context, claims.optString("sub"));
        }
    }

    public static void onTokensSaved(Context context) {
        saveAccessToken(context, DeviceSetting.RenratroIdAccessToken.getValue(context));
    }

    public static void refresh(Context context) {
        saveAccessToken(context, DeviceSetting.RenratroIdAccessToken.getValue(context));
    }
}
