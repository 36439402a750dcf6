package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.Level;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;

public class SsoTokenRefresher implements AuthorizedApiClient.TokenRefresher {
    public static final Logger LOG = LoggerFactory.getLogger(SsoTokenRefresher.class);
    public final Context context;

    public SsoTokenRefresher(Context context) {
        this.context = context;
        // Sets DEBUG on the static logger, which all instances share, every time an instance is
        // constructed.
        LOG.setLevel(Level.DEBUG);
    }

    @Override
    public void onRefreshed() throws IOException {
        LOG.debug("AcmeIdSSO - writeAcmeIdSSOToken() read data shared b/w app");
        // Any IOException from the helper goes straight to the caller.
        RenratroIdSsoHelper.writeSsoData2(this.context);
    }

    @Override
    public void requestRefresh() throws IOException {
        LOG.debug("AcmeIdSSO - readAcmeIdSSOToken() read data shared b/w app");
        RenratroIdSsoHelper.refreshTokensFromSso(this.context);
    }
}
