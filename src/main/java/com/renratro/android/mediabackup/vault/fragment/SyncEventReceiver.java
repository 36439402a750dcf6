/*
 * Handles the four sync broadcasts registered by EmptyGalleryCheckTask. An item update or a newly
 * scanned item queues a fresh count on the fragment's single-thread executor. A completed or
 * cancelled sync ends the check at once through finishCheck.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncEventReceiver extends BroadcastReceiver {
    /**
     * The task that first registered this receiver; it gives access to the fragment and to
     * finishCheck.
     */
    public final EmptyGalleryCheckTask task;

    public SyncEventReceiver(final EmptyGalleryCheckTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // new items restart the empty gallery check, a finished sync completes it
        if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())
                || "com.renratro.android.home.intent.sync.action.NewItemScanned".equals(intent.getAction())) {
            task.galleryFragment.startEmptyGalleryCheck(context);
        } else if ("com.renratro.android.home.intent.sync.action.SyncServiceCompleted".equals(intent.getAction())
                || "com.renratro.android.home.intent.sync.action.SyncServiceCancelled".equals(intent.getAction())) {
            task.finishCheck();
        }
    }
}
