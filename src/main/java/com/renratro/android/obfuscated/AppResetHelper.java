package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;

public final class AppResetHelper {

    /**
     * Marks the application as reset for the given reason; the splash screen acts on it at the
     * next start.
     */
    public static void setResetReason(Context context, ApplicationResetReason.Type reason) {
        DeviceSetting.ApplicationWasReset.setValue(context, true);
        DeviceSetting.ApplicationResetReason.setValue(context, reason);
    }
}
