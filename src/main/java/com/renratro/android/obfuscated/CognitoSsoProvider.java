package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.sso.UnifiedSsoClient;

/**
 * Shares RenratroId tokens with sibling apps signed like this one. read() asks the installed
 * siblings' SingleSignOnService; write() publishes this app's tokens, which SingleSignOnService
 * serves from UnifiedSsoSetting.
 */
public class CognitoSsoProvider {

    public static final Logger log = LoggerFactory.getLogger(CognitoSsoProvider.class);

    /**
     * Returns null when no sibling app is installed or none has tokens. Must run off the main
     * thread.
     */
    public SsoData read(Context context) {
        AuthData authData = new UnifiedSsoClient().findAuthData(context);
        if (authData == null || authData.accessToken == null) {
            return null;
        }
        SsoData ssoData = new SsoData();
        ssoData.accessToken = authData.accessToken;
        ssoData.refreshToken = authData.refreshToken;
        ssoData.currentAccessToken = DeviceSetting.RenratroIdAccessToken.getValue(context);
        ssoData.updatedAccessToken = authData.accessToken;
        ssoData.updatedRefreshToken = authData.refreshToken;
        return ssoData;
    }

    /**
     * The tokens were already stored in UnifiedSsoSetting by the caller; siblings read them from
     * there through SingleSignOnService under the given key's name.
     */
    public void write(String key) {
        log.d("RenratroId SSO data published for " + key);
    }
}
