package com.renratro.android.mediabackup.vault;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application as Robolectric starts it (robolectric.properties names this class), plus two things
 * the platform does before Application.onCreate and Robolectric does not: the manifest's install-time
 * ("normal") permissions, such as INTERNET, are granted (runtime permissions stay ungranted), and the
 * content providers the manifest declares are created (androidx.startup's provider starts WorkManager),
 * in the app's main process, named as the manifest names it (WorkManager runs work only there).
 * Robolectric also runs every test's app in one process, where a device starts a new process: the Segment
 * SDK's process-wide record of its clients is emptied, so that onCreate may install its client again.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        // a manifest that names no process runs the app in the process named after the package
        getApplicationInfo().processName = getPackageName();
        ShadowApplication.setProcessName(getPackageName());
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (isInstallTime(pm, permission)) shadowOf(this).grantPermissions(permission);
                }
            }
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    ContentProvider instance = (ContentProvider) Class.forName(provider.name)
                            .getDeclaredConstructor().newInstance();
                    instance.attachInfo(this, provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        resetSegmentProcessState();
        super.onCreate();
    }

    private static void resetSegmentProcessState() {
        try {
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
            Field singleton = Analytics.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runtime permissions the manifest asks for; Robolectric knows no framework PermissionInfo. */
    private static final Set<String> RUNTIME = new HashSet<>(Arrays.asList(
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.POST_NOTIFICATIONS"));

    private static boolean isInstallTime(PackageManager pm, String permission) {
        try {
            PermissionInfo p = pm.getPermissionInfo(permission, 0);
            return p.getProtection() == PermissionInfo.PROTECTION_NORMAL;
        } catch (PackageManager.NameNotFoundException e) {
            return !RUNTIME.contains(permission);
        }
    }
}
