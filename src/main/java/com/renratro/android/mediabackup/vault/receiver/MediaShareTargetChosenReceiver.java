/*
 * Records which app a user picked from a share chooser and logs it with the shared files and the
 * screen they came from. Callers store the files and screen in static fields before the chooser
 * opens, and the receiver reads them when the chosen-component broadcast arrives. The package name
 * is turned into a readable app label, falling back to a generic text resource.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.List;

public class MediaShareTargetChosenReceiver extends BroadcastReceiver {
    public static Logger logger = LoggerFactory.getLogger(MediaShareTargetChosenReceiver.class);
    /**
     * Shared static state that stays set until the next setPendingShare call, since logging does
     * not clear it.
     */
    public static List<MediaFile> pendingFiles;
    public static UIEventScreen pendingScreen;

    public static String getAppLabel(@NonNull Context context, String str) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(str, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            logger.t("MediaShareTargetChosenReceiver Failed to get App name :");
        }
        // Falls back to the generic text when the package cannot be found.
        return applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : context.getString(R.string.misc_text);
    }

    public static void setPendingShare(List<MediaFile> list, UIEventScreen uIEventScreen) {
        pendingFiles = list;
        pendingScreen = uIEventScreen;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        logger.d("OnReceive of MediaShareTargetChosenReceiver ");
        ComponentName componentName = (ComponentName) intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");
        // Broadcasts without a chosen component are logged as received but not reported.
        if (componentName != null) {
            // A null package name skips the lookup and uses the generic text directly.
            String string = componentName.getPackageName() != null ? getAppLabel(context, componentName.getPackageName()) : context.getString(R.string.misc_text);
            UiEventTracker.logSharedVia(context, string, pendingFiles, pendingScreen);
        }
    }
}
