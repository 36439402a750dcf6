/*
 * Chooses which storage or media permissions to request from both the device SDK level and the
 * app's target SDK, checks which media access is granted, and keeps a permission state string in
 * the "PERMISSION_PREF" shared preferences file. checkMediaAccess also sets the static fields
 * permissionStateLabel and limitedAccess, so read isLimitedAccess or the label only after it has
 * run. savePermissionState and loadPermissionState keep the permissionState field in step with the
 * stored value. All state is static, so every caller in the process sees the same values.
 */
package com.renratro.android.home.util;

import static android.Manifest.permission.ACCESS_MEDIA_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionCheck {

    /**
     * Holds the name of a PermissionState constant from the latest checkMediaAccess call, and is
     * empty before the first call.
     */
    public static String permissionStateLabel = "";
    /**
     * In-memory copy of the stored "PERMISSION_STATE" value, changed only by loadPermissionState
     * and savePermissionState.
     */
    public static String permissionState = "";
    /**
     * Stays false until checkMediaAccess finds a user-selected partial grant.
     */
    public static boolean limitedAccess;


    public static String getPref(Context context, String prefName) {
        // Mode 0 is MODE_PRIVATE, the same file and mode that savePref writes.
        SharedPreferences pref = context.getSharedPreferences("PERMISSION_PREF",0);
        // Gives an empty string when the key has never been saved.
        return pref.getString(prefName, "");
    }

    public static String loadPermissionState(Context context) {
        permissionState = getPref(context, "PERMISSION_STATE") ;
        return permissionState;
    }

    public static String[] getRequiredPermissions(Context context) {
        // Tiers are checked newest first, so the first match wins; a device on 34 running an app
        // that targets 33 fails the 34 test and gets the 33 list without
        // READ_MEDIA_VISUAL_USER_SELECTED.
        if (targetsAtLeast34(context)) {
            return new String[]{ READ_MEDIA_IMAGES,
                    READ_MEDIA_VIDEO , READ_MEDIA_VISUAL_USER_SELECTED,
                    ACCESS_MEDIA_LOCATION };
        } else if (targetsAtLeast33(context)) {
            return new String[]{ READ_MEDIA_IMAGES,
                    READ_MEDIA_VIDEO ,
                    ACCESS_MEDIA_LOCATION };
        } else if (targetsAtLeastR(context)) {
            return new String[]{ READ_EXTERNAL_STORAGE,
                    ACCESS_MEDIA_LOCATION };
        }
        // Reached when the device or the target is below R.
        return new String[]{ WRITE_EXTERNAL_STORAGE };
    }

    public static boolean isLimitedAccess() {
        return limitedAccess;
    }

    public static boolean checkMediaAccess(Context context) {
        if (targetsAtLeast33(context) &&
                ((ContextCompat.checkSelfPermission(context, READ_MEDIA_IMAGES) ==
                                PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(context, READ_MEDIA_VIDEO) ==
                                PackageManager.PERMISSION_GRANTED)) ||
                        (ContextCompat.checkSelfPermission(context, READ_MEDIA_VISUAL_USER_SELECTED) ==
                                PackageManager.PERMISSION_GRANTED)) {
            // An images or video grant counts as full access and takes priority over the
            // user-selected grant, which gives limited access.
            if ((ContextCompat.checkSelfPermission(context, READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(context, READ_MEDIA_VIDEO) ==
                            PackageManager.PERMISSION_GRANTED)) {
                limitedAccess = false;
                permissionStateLabel = PermissionState.FULL_ACCESS.toString();
            } else if(ContextCompat.checkSelfPermission(context, READ_MEDIA_VISUAL_USER_SELECTED) ==
                    PackageManager.PERMISSION_GRANTED) {
                limitedAccess = true;
                permissionStateLabel = PermissionState.LIMITED_ACCESS.toString();
            }
            return true;
        } else if (ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // A READ_EXTERNAL_STORAGE grant counts as full access.
            permissionStateLabel = PermissionState.FULL_ACCESS.toString();
            return true;
        }
        // No grant matched, so the label records no access and the caller gets false.
        permissionStateLabel = PermissionState.NO_ACCESS.toString();
        return false;
    }


    public static boolean targetsAtLeastR(Context context) {
        // The device and the app's targetSdkVersion must both reach the level; an app targeting 30
        // on a 34 device passes this check but fails targetsAtLeast33 and targetsAtLeast34.
        return VERSION.SDK_INT >= VERSION_CODES.R &&
                context.getApplicationInfo().targetSdkVersion >= VERSION_CODES.R;
    }

    public static boolean targetsAtLeast35(Context context) {
        return VERSION.SDK_INT >= VERSION_CODES.VANILLA_ICE_CREAM &&
                context.getApplicationInfo().targetSdkVersion >= VERSION_CODES.VANILLA_ICE_CREAM;
    }

    public static boolean targetsAtLeast34(Context context) {
        return VERSION.SDK_INT >= VERSION_CODES.UPSIDE_DOWN_CAKE &&
                context.getApplicationInfo().targetSdkVersion >= VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static boolean targetsAtLeast33(Context context) {
        return VERSION.SDK_INT >= VERSION_CODES.TIRAMISU &&
                context.getApplicationInfo().targetSdkVersion >= VERSION_CODES.TIRAMISU;
    }

    /**
     * An empty array has nothing denied, so it returns true.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // Only PERMISSION_DENIED fails the check, so any other value counts as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @RequiresApi(api = VERSION_CODES.TIRAMISU)
    public static void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, hence the annotation; the
        // code 3904 comes back in the activity's permission result callback to identify this
        // request.
        ActivityCompat.requestPermissions(activity,
                new String[]{ POST_NOTIFICATIONS },
                 3904 );
    }


    public static void requestStoragePermissions(Activity activity) {
        // The list depends on the same SDK tiers as getRequiredPermissions, and the code 3902
        // identifies this request in the result callback.
        ActivityCompat.requestPermissions(activity,
                getRequiredPermissions(activity),
                3902);
    }

    public static boolean savePref(Context context, String prefName, String prefValue) {
        SharedPreferences.Editor prefEditor = context.getSharedPreferences("PERMISSION_PREF", Context.MODE_PRIVATE).edit();
        prefEditor.putString(prefName, prefValue);
        // commit writes synchronously and returns whether the write succeeded.
        return prefEditor.commit();
    }

    public static void savePermissionState(Context context,String state) {
        savePref(context,"PERMISSION_STATE",state);
        // The field is updated after the write, so later reads of permissionState match what
        // loadPermissionState would return.
        permissionState = state;
    }

    /**
     * toString gives the constant names, which checkMediaAccess stores in permissionStateLabel.
     */
    public enum PermissionState {
        FULL_ACCESS,
        LIMITED_ACCESS,
        NO_ACCESS
    }

}
