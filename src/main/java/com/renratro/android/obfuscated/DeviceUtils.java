/*
 * Static helpers called with an activity or context: the app version name, orientation and tablet
 * checks, showing and hiding the soft keyboard, closing menus, and reset steps. The application
 * reset is not done here. A class is looked up in ClassRegistry2 under a resource id, built by
 * reflection and handed the reset. Some methods only forward to others.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;

public final class DeviceUtils {

    public static final Logger log = LoggerFactory.getLogger(DeviceUtils.class);

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package manager does not know the
            // package.
            return "";
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Tablets are screens whose smallest width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        // A phone whose smallest width is 411 dp gives false, and a 600 dp screen gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // When no view has focus, the decor view's window token is used, so the keyboard of
            // that window can still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system
            // may decline to show the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // Only forwards to showKeyboard.
        showKeyboard(activity, view);
    }

    /**
     * Closes the activity's open menus (options and context menu).
     */
    public static void dismissOverlays(Activity activity) {
        activity.closeContextMenu();
        activity.closeOptionsMenu();
    }

    /**
     * Puts the keyboard away so the caller's no-network message is visible.
     */
    public static void onNoNetwork(Activity activity) {
        log.d("No network connection");
        hideKeyboard(activity);
    }

    /**
     * Drops the tokens cached for an earlier session so provisioning starts with the new ones.
     */
    public static void prepareForProvisioning(Context context) {
        // The context is not used; only the shared SessionState instance is reset.
        SessionState.getInstance().reset();
    }

    /**
     * Hands the reset to the handler registered under app_reset_handler (AppResetHandler).
     */
    public static void resetApplication(Context context, ApplicationResetReason.Type reason) {
        // The handler class needs an accessible no-argument constructor. A reflection failure is
        // only logged, and then no reset happens. A class that does not implement AppResetHandler
        // instead fails the cast with an uncaught ClassCastException.
        Class<?> handlerClass = ClassRegistry2.getInstance().getRequiredClass(R.id.app_reset_handler);
        try {
            ((AppResetHandler) handlerClass.getDeclaredConstructor().newInstance()).reset(context, reason);
        } catch (ReflectiveOperationException e) {
            log.error("Unable to reset the application", e);
        }
    }

    public static void resetApp(Context context, ApplicationResetReason.Type reason) {
        // Only forwards to resetApplication.
        resetApplication(context, reason);
    }
}
