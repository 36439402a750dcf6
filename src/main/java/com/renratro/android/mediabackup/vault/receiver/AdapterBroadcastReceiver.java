/*
 * Receives sync broadcasts for a media grid adapter and replays them in arrival order on one
 * background thread, then hands the item lists to the adapter on the main thread. While the
 * adapter reports updates paused, intents are held in a queue that flushQueuedIntents submits once
 * updates resume. Each task reads one item or a list of items, the byte size and the delete event
 * action from the intent, waits if the previous batch was large, then posts the adapter method
 * that matches the action. A ScanDone broadcast arriving while tasks are still pending discards
 * the queue, stops the executor and resets the counters.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.obfuscated.MediaGridAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterBroadcastReceiver<T extends Parcelable> extends BroadcastReceiver {
    /**
     * Count of intents submitted to the executor and not yet started; incremented under the
     * receiver's lock and decremented when each task begins.
     */
    public int pendingCount;
    /**
     * Size of the last dispatched batch, read to decide how long the next batch waits.
     */
    public int lastBatchSize;
    /**
     * Intents held while the adapter is paused; only touched inside synchronized methods.
     */
    public final List<Intent> queuedIntents = new ArrayList<>();
    /**
     * One thread keeps the work in broadcast order; it is set to null after a ScanDone reset and
     * recreated on the next use.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MediaGridAdapter2<T, RecyclerView.ViewHolder> listener;

    public AdapterBroadcastReceiver(MediaGridAdapter2<T, RecyclerView.ViewHolder> mediaGridAdapter2) {
        this.listener = mediaGridAdapter2;
    }

    /**
     * Runs on the executor thread, so the sleeps below block only queued broadcasts and not the
     * UI; a null or empty list is dropped without reaching the adapter.
     */
    public final void dispatchItems(List<T> list, String action, long sizeInBytes, UIEventAction uIEventAction) {
        if (list != null && !list.isEmpty()) {
            // Throttle when the previous batch was large.
            int i = this.lastBatchSize;
            // For example, after a 300-item batch the next one waits 5 seconds, after a 50-item
            // batch it waits 2 seconds, and after fewer than 50 there is no wait.
            if (i >= 300) {
                SystemClock.sleep(5000L);
            } else if (i >= 50) {
                SystemClock.sleep(2000L);
            }
            this.lastBatchSize = list.size();
            if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(action)) {
                this.mainHandler.post(() -> onNewItemScanned(list));
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(action)) {
                this.mainHandler.post(() -> onSyncItemDeleted(list, sizeInBytes, uIEventAction));
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice".equals(action)) {
                this.mainHandler.post(() -> onSyncItemDeletedFromDevice(list, sizeInBytes, uIEventAction));
            } else if ("com.renratro.android.home.intent.sync.action.ScanDone".equals(action)) {
                // The scan-done and file-queued calls ignore the list, but still need it non-null
                // and non-empty to be reached.
                this.mainHandler.post(this.listener::onScanDone);
            } else if ("com.renratro.android.home.intent.sync.action.NewFileQueued".equals(action)) {
                this.mainHandler.post(this.listener::onFileQueued);
            } else {
                this.mainHandler.post(() -> onItemsUpdated(list));
            }
        }
    }

    public final void handleIntent(final Intent intent) {
        processIntent(intent, intent.getAction());
    }

    public final void handleQueuedIntent(final Intent intent) {
        processIntent(intent, intent.getAction());
    }

    public final void processIntent(Intent intent, String action) {
        synchronized (this) {
            // Floored at zero because a ScanDone reset can set the count to 0 while a task is
            // already running.
            this.pendingCount = Math.max(this.pendingCount - 1, 0);
        }
        ArrayList<T> parcelableArrayListExtra;
        try {
            // Without the list flag a one-element list is built from the single item extra, so a
            // broadcast that has no item still yields a list holding null.
            parcelableArrayListExtra = intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false) ? intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem") : new ArrayList(1);
            if (!intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                parcelableArrayListExtra.add(intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
            }
        } catch (ClassCastException unused) {
            // An item of the wrong type drops the whole broadcast, and the pending count has
            // already been lowered.
            return;
        }
        final long longExtra = intent.getLongExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncSizeInBytes", 0L);
        // Null when the broadcast carries no delete action.
        final UIEventAction uIEventAction = (UIEventAction) intent.getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.DeleteUiEventAction");
        dispatchItems(parcelableArrayListExtra, action, longExtra, uIEventAction);
    }

    public final void onItemsUpdated(List<T> list) {
        this.listener.updateItems(list);
    }

    public final void onNewItemScanned(List<T> list) {
        this.listener.addScannedItems(list);
    }

    public final void onSyncItemDeleted(List<T> list, long sizeInBytes, UIEventAction uIEventAction) {
        this.listener.removeDeletedItems(list, sizeInBytes, uIEventAction);
    }

    public final void onSyncItemDeletedFromDevice(List<T> list, long sizeInBytes, UIEventAction uIEventAction) {
        this.listener.removeItemsDeletedFromDevice(list, sizeInBytes, uIEventAction);
    }

    public synchronized void flushQueuedIntents() {
        // Does nothing while updates are paused, so the queue keeps growing until a call made
        // after resuming.
        if (!this.listener.isUpdatePaused() && !this.queuedIntents.isEmpty()) {
            ExecutorService executorService = this.executor;
            // Covers an executor left null by a ScanDone reset or stopped by shutdownExecutor.
            if (executorService == null || executorService.isTerminated()) {
                this.executor = Executors.newSingleThreadExecutor();
            }
            for (final Intent intent : this.queuedIntents) {
                this.pendingCount++;
                this.executor.execute(() -> handleQueuedIntent(intent));
            }
            this.queuedIntents.clear();
        }
    }

    @Override // android.content.BroadcastReceiver
    public synchronized void onReceive(Context context, final Intent intent) {
        // Only a ScanDone with work still pending takes this shortcut; with no pending work it is
        // handled like any other broadcast.
        if ("com.renratro.android.home.intent.sync.action.ScanDone".equals(intent.getAction()) && this.pendingCount > 0) {
            this.mainHandler.post(this.listener::onScanDone);
            this.queuedIntents.clear();
            ExecutorService executorService = this.executor;
            if (executorService != null) {
                executorService.shutdown();
            }
            this.executor = null;
            this.lastBatchSize = 0;
            this.pendingCount = 0;
            return;
        }
        // The pause check comes after the ScanDone shortcut, so a ScanDone with pending work is
        // acted on even while paused.
        if (this.listener.isUpdatePaused()) {
            this.queuedIntents.add(intent);
            return;
        }
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.pendingCount++;
        this.executor.execute(() -> handleIntent(intent));
    }

    public void shutdownExecutor() {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.shutdown();
        }
        // Clears every posted adapter callback still waiting on the main thread.
        this.mainHandler.removeCallbacksAndMessages(null);
    }
}
