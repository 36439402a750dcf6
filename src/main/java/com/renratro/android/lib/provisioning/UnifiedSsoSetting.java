package com.renratro.android.lib.provisioning;

import android.content.Context;

import com.renratro.android.obfuscated.PrefKey;
import com.renratro.android.obfuscated.ServiceLocator;

/**
 * Tokens shared with sibling apps through the single sign-on service, all stored in one shared
 * preferences file. The context is the one registered as "AppContext".
 */
public enum UnifiedSsoSetting {

    HUB_accessToken,
    HUB_refreshToken,
    PHOTOS_accessToken,
    PHOTOS_refreshToken,
    accessToken,
    refreshToken;

    private final PrefKey mValueHandler;

    UnifiedSsoSetting() {
        mValueHandler = new PrefKey("unified_sso_setting_preferences_file", this, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) mValueHandler.readValue(getContext());
    }

    public void setValue(Object value) {
        mValueHandler.writeValue(getContext(), value);
    }

    private static Context getContext() {
        return (Context) ServiceLocator.getInstance().get("AppContext");
    }
}
