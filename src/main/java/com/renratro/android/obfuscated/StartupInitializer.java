package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.common.http.retry.HttpRetryService;
import com.renratro.android.lib.provisioning.sso.UnifiedSsoClient;

/**
 * Registers what the library code looks up by name: the application context and the classes
 * started or created through ClassRegistry.
 */
public final class StartupInitializer {

    public static void init(Context context) {
        ServiceLocator.getInstance().register("AppContext", context.getApplicationContext());
        ClassRegistry.getInstance().register("HttpRetryService", HttpRetryService.class);
        ClassRegistry.getInstance().register("UnifiedSingleSignOnProvider", UnifiedSsoClient.class);
    }
}
