/*
 * Sends the stored user identity to the Segment analytics client, or clears it. identifyUser reads
 * the email and id from device settings and does nothing unless both are non-empty; the account
 * and universal ids are added only once setup has completed.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

public final class AnalyticsUtils {

    public static void identifyUser(Context context) {

        String email = (String) DeviceSetting.EmailAddress.getValue(context);
        String userId = (String) DeviceSetting.RenratroId.getValue(context);

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(userId)) {
            return;
        }

        Traits traits = new Traits();
        traits.putEmail(email);
        if ((Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)) {
            traits.putValue("accountId", DeviceSetting.AccountId.getValue(context));
            traits.putValue("universalId", DeviceSetting.UniversalId.getValue(context));
        }

        Analytics analytics = Analytics.with(context);
        analytics.identify(userId, traits, null);
    }

    public static void resetAnalytics(Context context) {
        // Flushes the queued events before reset clears the client's stored identity.
        Analytics.with(context).flush();
        Analytics.with(context).reset();
    }
}
