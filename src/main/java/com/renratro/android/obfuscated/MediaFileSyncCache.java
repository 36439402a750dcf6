/*
 * Holds a capped set of MediaFile objects in one lazily created instance and keeps that set
 * current from local sync broadcasts. The first non-empty addFiles() creates and registers an
 * inner receiver. That receiver refreshes or adds on-cloud files for scan and update actions, and
 * removes files for delete actions. clear() empties the set, unregisters the receiver and drops
 * the instance, so the next getInstance() builds a fresh cache. getFiles() exposes the live set
 * that the receiver edits.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaFileSyncCache {

    // Upper bound on cached files; lower on low-RAM devices.
    public static final int maxItems =
            ((ActivityManager) ContextServices.getSystemService(
                (Context) ServiceLocator.getInstance().get("AppContext"),
                Context.ACTIVITY_SERVICE)).isLowRamDevice() ? 2150 : 10000;

    @SuppressLint("StaticFieldLeak")
    public static MediaFileSyncCache instance;

    /**
     * HashSet equality comes from MediaFile's equals and hashCode, so adding an equal file leaves
     * the set unchanged.
     */
    public final Set<MediaFile> mediaFiles = new HashSet<>();
    public SyncEventReceiver receiver = null;

    public MediaFileSyncCache() {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
    }

    public static MediaFileSyncCache getInstance() {
        if (instance == null) {
            instance = new MediaFileSyncCache();
        }
        return instance;
    }

    public void addFiles(List<MediaFile> mediaFiles) {
        // Returning here also skips the receiver setup, so an empty first call does not start
        // listening.
        if (mediaFiles.isEmpty()) {
            return;
        }

        for (MediaFile file : mediaFiles) {

            // Equal files do not grow the set. With 9999 cached and the list [cached file, new
            // file], the first leaves the size at 9999, the second makes it 10000, and the loop
            // then stops before any further file.
            if (this.mediaFiles.size() == maxItems) {
                break;
            }

            this.mediaFiles.add(file);
        }

        // Registered once, on the first non-empty add, and kept until clear().
        if (this.receiver == null) {
            this.receiver = new SyncEventReceiver();
            SyncEventReceiver.startListening(receiver);
        }
    }

    public void clear() {
        mediaFiles.clear();
        if (receiver != null) {
            Context appContext = (Context) ServiceLocator.getInstance().get("AppContext");
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
            receiver = null;
        }
        // The next getInstance() then builds a new cache with an empty set and no receiver.
        instance = null;
    }

    @NonNull
    public Set<MediaFile> getFiles() {
        return mediaFiles;
    }

    public class SyncEventReceiver extends BroadcastReceiver {

        public static void startListening(SyncEventReceiver receiver) {
            receiver.registerForSyncEvents();
        }

        public static boolean isNotOnCloud(MediaFile file) {
            return !file.isOnCloud();
        }

        public final void registerForSyncEvents() {
            IntentFilter filter = new IntentFilter("com.renratro.android.home.intent.sync.action.NewItemScanned");
            filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
            filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");

            Context appContext = (Context) ServiceLocator.getInstance().get("AppContext");
            LocalBroadcastManager.getInstance(appContext)
                    .registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;

            ArrayList<MediaFile> arrayList;
            try {
                // The flag chooses between a list and a single item, and both are read from the
                // same item key.
                boolean parcel = intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false);
                if (parcel) {
                    arrayList = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                } else {
                    MediaFile mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                    arrayList = new ArrayList<>(1);
                    arrayList.add(mediaFile);
                }
            } catch (ClassCastException e) {
                return;
            }
            if (arrayList.isEmpty()) return;

            if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(action) ||
                    "com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(action)) {
                // Files not on cloud are dropped from the batch, so any cached copy of them is
                // left as it is.
                arrayList.removeIf(SyncEventReceiver::isNotOnCloud);
                // Removing first lets an equal but updated file replace the stored object, since
                // HashSet.add keeps the existing element.
                arrayList.forEach(mediaFiles::remove);
                for (MediaFile file : arrayList) {
                    // An update of a cached file at 10000 removes it, bringing the size to 9999,
                    // and re-adds it, bringing it back to 10000; new files past the cap are
                    // dropped.
                    if (mediaFiles.size() >= maxItems) {
                        break;
                    }
                    mediaFiles.add(file);
                }
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(action)) {
                arrayList.forEach(mediaFiles::remove);
            }
        }
    }

}
