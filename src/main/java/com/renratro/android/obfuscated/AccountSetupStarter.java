package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.att.R;
import com.iterable.iterableapi.IterableApi;

/**
 * Ties the signed-in account to the marketing-messages SDK (by its email address), so campaign
 * pushes reach this user. Runs at start and after each login; does nothing while the SDK is not
 * configured or no email is known.
 */
public final class AccountSetupStarter {

    public static void start(Context context) {
        if (!ResourceUtils.getBooleanResource(context, R.bool.feature_iterable_configured)) {
            return;
        }
        String email = DeviceSetting.EmailAddress.getValue(context);
        if (!TextUtils.isEmpty(email)) {
            IterableApi.getInstance().setEmail(email);
        }
    }
}
