package com.renratro.android.obfuscated;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids that describe this device to the server: hardware id, derived device ids, SIM carrier.
 */
public final class DeviceIdentity {

    /**
     * The platform's per-app device id; a random id when the platform has none.
     */
    public static String getHardwareId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        }
        return androidId;
    }

    /**
     * Locally derived unique id, used when none came from the server or a shared link.
     */
    public static String getDeviceUniqueId(Context context) {
        String seed = getHardwareId(context) + "_" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The id the device was provisioned with, which is the hardware id.
     */
    public static String getDuid(Context context) {
        return getHardwareId(context);
    }

    /**
     * Device id derived from the hardware id and the device guid handed out by the server.
     */
    public static String getDuid(Context context, String deviceGuid) {
        String seed = getHardwareId(context) + "_" + deviceGuid;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getSimCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getSimOperatorName();
    }

    /**
     * True when a SIM card is present and ready.
     */
    public static boolean isSimCompatible(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
