/*
 * Groups runtime permission sets, chosen by SDK level, and tracks each permission request from the
 * moment it is made until its result arrives. requestPermissions checks every permission on the
 * main thread and grants at once when none is missing. Otherwise it stores the callback under a
 * free request code in pendingRequests before asking the host. onRequestPermissionsResult later
 * removes that entry by its code and calls onGranted or onDenied, counting location permissions as
 * granted, which matches hasAllPermissions skipping them.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyIntent;
import ly.img.android.pesdk.utils.ThreadUtils;

public class PermissionRequests {
    public static final String[] cameraStoragePermissions;

    public static final String[] cameraCoarseLocationPermissions;

    public static final String[] cameraLocationPermissions;

    public static final String[] notificationPermissions;

    public static final String[] storagePermissions;

    /**
     * Keyed by request code; an entry stays until the matching onRequestPermissionsResult removes
     * it, so requests that never get a result stay in the map.
     */
    public static final Map<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>();

    public static Map getPendingRequests() {
        return pendingRequests;
    }

    static {
        // From TIRAMISU on, READ_MEDIA_IMAGES replaces WRITE_EXTERNAL_STORAGE in the three camera
        // sets; storagePermissions is the same on every level.
        cameraStoragePermissions = new String[]{
                "android.permission.CAMERA",
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        cameraCoarseLocationPermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                new String[]{"android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_MEDIA_IMAGES"} :
                new String[]{"android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cameraLocationPermissions = new String[] {
                    "android.permission.CAMERA",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
        } else {
            cameraLocationPermissions = new String[]{
                    "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
        }
        notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
        storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /**
     * The check runs inside ThreadUtils.runOnMainThread, so the callback may fire after this
     * method has returned.
     */
    public static void requestPermissions(@NonNull final ImgLyIntent.PermissionHost request, @NonNull final String[] permissions, @NonNull final PermissionCallback callback) {
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadTask() {
            @Override
            public void run() {
                HashSet<String> needPermissions = new HashSet<>();
                int i;
                Context context = request.getContext();
                for (String permission : permissions) {
                    int selfPermission = ContextCompat.checkSelfPermission(context, permission);
                    // Any status other than PERMISSION_GRANTED (0) counts as missing; the set
                    // collapses duplicate entries.
                    if (selfPermission != 0)
                        needPermissions.add(permission);
                }
                if (needPermissions.size() > 0) {
                    // Pick a request code that is not used by another pending request.
                    i = 42167;
                    // Starts from a fixed code and, while that code is pending, draws a random
                    // non-negative int until a free one turns up.
                    while (PermissionRequests.getPendingRequests().containsKey(Integer.valueOf(i)))
                        i = (int)Math.round(Math.random() * 2.147483647E9D);
                    // The entry keeps the full permission list that was passed in, not only the
                    // missing ones, and is stored before the host is asked.
                    PermissionRequests.getPendingRequests().put(Integer.valueOf(i), new PermissionRequests.PendingRequest(callback, permissions));
                    try {
                        // Marks the editor state as having a permission dialog open; when no
                        // StateHandler exists for the context, the stack trace is printed and the
                        // request still goes ahead.
                        StateHandler.n(request.getContext()).u(EditorShowState.class).setPermissionRequestOpen(true);
                    } catch (StateHandler.StateHandlerNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Only the missing permissions are sent to the host, under the code that was
                    // just reserved.
                    request.requestPermissions(needPermissions.<String>toArray(new String[needPermissions.size()]), i);
                } else {
                    // Nothing is missing, so the callback is granted at once and pendingRequests
                    // is not touched.
                    callback.onGranted();
                }
            }
        });
    }

    /**
     * Null entries are skipped as well, and an empty array yields true.
     */
    public static boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Location permissions are optional and never count as missing.
        for (String permission : permissions) {
            if (permission == null || "android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
                continue;
            }
            if ("android.permission.ACCESS_COARSE_LOCATION".equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != 0)
                return false;
        }
        return true;
    }

    /**
     * True only when the permission appears in the app's own requestedPermissions; a missing
     * package or an empty or null list yields false.
     */
    public static boolean isPermissionRequested(@NonNull Context context, String permission) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 4096);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String item : requestedPermissions) {
                    if (item.equals(permission))
                        return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    /**
     * The entry is removed first, so unknown or already handled codes return without a callback.
     * grantResults is changed in place.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        PendingRequest pendingRequest = pendingRequests.remove(Integer.valueOf(requestCode));
        if (pendingRequest == null)
            return;
        // Location permissions are optional, so they are treated as granted.
        for (int i = 0, j = permissions.length; i < j; i++) {
            if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION") || permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION"))
                grantResults[i] = 0;
        }
        // An empty result array counts as denied; otherwise any PERMISSION_DENIED (-1) denies.
        // Example: [0, -1] for CAMERA and READ_MEDIA_IMAGES denies, while [0, -1] for CAMERA and
        // ACCESS_FINE_LOCATION grants after the location entry is reset to 0.
        if (grantResults.length > 0) {
            for (int item : grantResults) {
                if (item == -1) {
                    pendingRequest.callback.onDenied();
                    return;
                }
            }
            pendingRequest.callback.onGranted();
            return;
        }
        pendingRequest.callback.onDenied();
    }

    public static interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Pairs a callback with the permissions it was created for; the single-permission constructor
     * wraps its argument in a one-element array.
     */
    public static class PendingRequest {
        public final PermissionRequests.PermissionCallback callback;

        public final String[] permissions;

        public PendingRequest(PermissionRequests.PermissionCallback callback, String permission) {
            this.callback = callback;
            this.permissions = new String[]{permission};
        }

        public PendingRequest(PermissionRequests.PermissionCallback callback, String[] permissions) {
            this.callback = callback;
            this.permissions = permissions;
        }
    }
}
