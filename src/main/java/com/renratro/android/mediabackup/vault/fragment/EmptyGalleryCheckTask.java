/*
 * Runs the superclass's background work and reads its Integer result on completion. A zero keeps
 * the gallery's empty placeholder and starts listening for four sync broadcasts through
 * SyncEventReceiver. Any other value calls finishCheck, which swaps in the real gallery adapter
 * and starts the offer cards.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.MediaCountTask;
import com.renratro.android.obfuscated.UiEventTracker;

public class EmptyGalleryCheckTask extends MediaCountTask {
    public final MainGalleryFragment galleryFragment;
    public final Context appContext;

    /**
     * The first context goes to the superclass and the second is kept for finishCheck's broadcast
     * and analytics calls; MainGalleryFragment passes the same context for both.
     */
    public EmptyGalleryCheckTask(MainGalleryFragment galleryFragment, Context context, Context activity) {
        super(context);
        this.galleryFragment = galleryFragment;
        this.appContext = activity;
    }

    @Override
    public void onPostExecute(Integer items) {

        super.onPostExecute(items);
        // Stops when the superclass's context reference has been cleared, so a gone screen is not
        // touched.
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }

        if (items == 0) {
            galleryFragment.showEmptyPlaceholder();
            // The receiver is registered at most once per fragment; later zero results reuse the
            // one already stored on the fragment.
            if (galleryFragment.syncReceiver == null) {
                galleryFragment.syncReceiver = new SyncEventReceiver(this);
                IntentFilter filter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
                filter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
                filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCompleted");
                filter.addAction("com.renratro.android.home.intent.sync.action.SyncServiceCancelled");
                LocalBroadcastManager.getInstance(context).registerReceiver(galleryFragment.syncReceiver, filter);
            }
        } else {
            finishCheck();
        }
    }

    /**
     * SyncEventReceiver also calls this when a sync completes or is cancelled, whatever the count.
     * Unregistering and the dismiss log, which pairs with the shown log in onViewCreated, run even
     * when detached; the adapter and offer steps need an attached fragment.
     */
    public final void finishCheck() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(galleryFragment.syncReceiver);

        UiEventTracker.logScreenDismissed(appContext,
                UIEventScreen.EmptyGalleryScreen, null);

        if (galleryFragment.getContext() == null) return;

        galleryFragment.recyclerView.setAdapter(galleryFragment.getAdapter());
        if (!galleryFragment.isPrefetching()) {
            galleryFragment.restartOffers();
        }
        galleryFragment.headerEnabled = true;
        galleryFragment.getAdapter().startLoad();
    }
}
