/*
 * Builds a fresh EventsModel for each call, describing the device and app from stored
 * DeviceSetting values, Build constants and app resources. Identifiers tied to setup are copied
 * only when the matching setup flag reads true. Before that, those fields keep whatever
 * EventsModel's constructor leaves in them.
 */
package com.renratro.android.home.common.event.models;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.obfuscated.DeviceIdentity;
import com.renratro.android.obfuscated.Permissions;
import com.renratro.android.obfuscated.StringResources;

public class EventsModelHelper {

    public static EventsModel getEventModelInstance(@NonNull Context context) {
        EventsModel event = new EventsModel();
        // The stored value is cast to Boolean and unboxed for the test, so this setting must hold
        // a Boolean.
        if ((Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
            event.deviceId = DeviceSetting.DeviceId.getValue(context);
            event.externalReferenceId = DeviceSetting.ExternalReferenceId.getValue(context);
        }
        // From here on, fields are filled on every call, whatever the setup state.
        event.userType = DeviceSetting.NewUser.getValue(context);
        event.uniqueId = DeviceSetting.DeviceUniqueId.getValue(context);
        event.simCompatible = String.valueOf(DeviceIdentity.isSimCompatible(context));
        event.deviceModel = Build.MODEL;
        event.vendor = Build.MANUFACTURER;
        event.os = "Android";
        event.packageName = context.getPackageName();
        event.sourceType = "Device";
        // A boolean resource can vary with the device configuration: true gives "Tablet" and false
        // gives "Mobile".
        event.formFactor = context.getResources().getBoolean(Permissions.isTablet) ? "Tablet" : "Mobile";
        event.appName = context.getResources().getString(StringResources.appName);
        event.omniChannel = "App";
        // The renratroId and universalId fields follow the same rule, gated by their own setup
        // flag.
        if ((Boolean) DeviceSetting.RenratroIdSetupCompleted.getValue(context)) {
            event.renratroId = DeviceSetting.RenratroId.getValue(context);
            event.universalId = DeviceSetting.UniversalId.getValue(context);
        }
        return event;
    }
}
