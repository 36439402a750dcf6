package com.renratro.android.obfuscated;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Opens an installed app, or the app store page of a package. Both start from a non-activity
 * context, so the intents get their own task.
 */
public final class AppLauncher {
    public static final Logger logger = LoggerFactory.getLogger(AppLauncher.class);

    /**
     * Falls back to the store page when the package is not installed.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openAppStore(context, packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.d("No app store to open " + packageName);
        }
    }
}
