package com.renratro.android.mediabackup.vault;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application as Robolectric starts it (robolectric.properties names this class), on a phone's
 * state (see setUpDevice), plus two things the platform does before Application.onCreate and Robolectric
 * does not: the manifest's install-time ("normal") permissions, such as INTERNET, are granted (runtime
 * permissions stay ungranted), and the content providers the manifest declares are created
 * (androidx.startup's provider starts WorkManager), in the app's main process, named as the manifest names
 * it (WorkManager runs work only there).
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        // a manifest that names no process runs the app in the process named after the package
        getApplicationInfo().processName = getPackageName();
        ShadowApplication.setProcessName(getPackageName());
        setUpDevice();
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
        super.onCreate();
    }

    /**
     * The state of the phone the app starts on: its ANDROID_ID, on Wi-Fi (HostConnectivityManager), charged and plugged in
     * (the sticky battery broadcast), its shared storage mounted with 64 GB of 128 GB free, its media
     * store (HostMediaStore) running with its delete prompt and media scanner, and its H.264 video encoder
     * (HostAvcEncoder).
     */
    private void setUpDevice() {
        // every phone has an ANDROID_ID (64 bits in hex); the app's device ids derive from it
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2b9c7d1e4a6b58");
        HostConnectivityManager.joinWifi((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 100);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        sendStickyBroadcast(battery);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shared storage lies at a phone's path, storage/emulated/0 (in this run's temporary folder), and
        // holds the public folders (DCIM, Pictures, ...), as on a phone.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage").resolve("emulated/0");
        storage.toFile().mkdirs();
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // One data partition holds the app's files and the shared storage. Every path counts as on it:
        // the host has no /data, so a measure of Environment.getDataDirectory() ends at "/".
        int blocks = (int) (128_000_000_000L / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", blocks, blocks / 2, blocks / 2);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        media.packageName = getPackageName();
        media.name = HostMediaStore.class.getName();
        media.exported = true;
        HostMediaStore store = new HostMediaStore();
        store.attachInfo(this, media);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        // the system's delete prompt, and its media scanner hearing of a file (HostMediaScanner hears the rest)
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                store.answerDeletePrompt(intent);
            }
        }, new IntentFilter(HostMediaStore.DELETE_PROMPT), RECEIVER_EXPORTED);
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HostMediaStore.scan(new File(intent.getData().getPath()));
            }
        }, scanFile, RECEIVER_EXPORTED);
        HostAvcEncoder.install();
    }

    /** Runtime permissions the manifest asks for; Robolectric knows no framework PermissionInfo. */
    private static final Set<String> RUNTIME = new HashSet<>(Arrays.asList(
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
            "android.permission.ACCESS_MEDIA_LOCATION"));

    private static boolean isInstallTime(PackageManager pm, String permission) {
        try {
            PermissionInfo p = pm.getPermissionInfo(permission, 0);
            return p.getProtection() == PermissionInfo.PROTECTION_NORMAL;
        } catch (PackageManager.NameNotFoundException e) {
            return !RUNTIME.contains(permission);
        }
    }
}
