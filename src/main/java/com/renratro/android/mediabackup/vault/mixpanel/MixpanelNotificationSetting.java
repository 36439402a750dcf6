/*
 * Keeps Mixpanel notification flags and values in the "mixpanel_notification_setting" preferences
 * file, with one PrefKey per constant built from the constant and its default. getValue and
 * setValue delegate to that key, and resetToDefault writes each constant's declared default back.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.content.Context;

import com.renratro.android.obfuscated.Converter;
import com.renratro.android.obfuscated.PrefKey;

public enum MixpanelNotificationSetting {

    MixpanelRegistered(false),
    HasUnseenNotification(false),
    LastNotificationId(null),
    ResetPeopleProfileDone(false),
    ResetUnknownUniqueIdDone(false),
    ObsoletePeopleProfileVersion(2);

    private final PrefKey mValueHandler;

    MixpanelNotificationSetting(Object p_DefaultValue, Converter p_Adapter) {
        // getPrefsFileName runs during construction; it only returns a fixed string, so it does
        // not rely on fields that are not yet set.
        mValueHandler = new PrefKey(getPrefsFileName(), this, p_DefaultValue, p_Adapter);
    }

    MixpanelNotificationSetting(Object p_DefaultValue) {
        this(p_DefaultValue, null);
    }

    private String getPrefsFileName() {
        return "mixpanel_notification_setting";
    }

    public <T> T getValue(Context p_Context) {
        return mValueHandler.readValue(p_Context);
    }

    public void setValue(Context p_Context, Object p_Value) {
        mValueHandler.writeValue(p_Context, p_Value);
    }

    public static void resetToDefault(Context context) {
        MixpanelRegistered.setValue(context, false);
        HasUnseenNotification.setValue(context, false);
        LastNotificationId.setValue(context, null);

        ResetPeopleProfileDone.setValue(context, false);
        ResetUnknownUniqueIdDone.setValue(context, false);
        // These values repeat the defaults declared on the constants, so a changed default must be
        // updated in both places.
        ObsoletePeopleProfileVersion.setValue(context, 2);
    }
}
