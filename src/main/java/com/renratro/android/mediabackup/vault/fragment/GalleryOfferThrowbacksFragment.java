/*
 * Shows a strip of throwback items in the gallery. onOfferShown creates the ThrowbackManager,
 * sends its item count to notifyHasItems and starts loading; onCreateView returns no view unless
 * that has already happened. The view attaches a recycler view and the activity to the manager,
 * logs a preview for each current item, and registers a local broadcast receiver. The receiver
 * forwards deleted or removed media files to the manager, and onDestroyView releases the manager
 * and unregisters the receiver.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ThrowbackManager;
import com.renratro.android.obfuscated.UiEventTracker;

import java.util.ArrayList;
import java.util.List;

public class GalleryOfferThrowbacksFragment extends AbstractGalleryOffer {

    public ThrowbackManager throwbackManager;
    public GalleryOfferThrowbacksFragment.SyncItemReceiver throwbackReceiver;

    /**
     * Tells the listener whether the offer has content; a count of 0 reports false and any
     * positive count reports true.
     */
    public final void notifyHasItems(int itemCount) {
        if (listener != null) {
            listener.onOfferAction(this, itemCount > 0);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        return ResourceUtils.getBooleanResource(context, R.bool.feature_throwbacks);
    }

    @Override
    public void onOfferShown(Context context) {
        throwbackManager = new ThrowbackManager(context);
        throwbackManager.setItemCountListener(this::notifyHasItems);
        throwbackManager.load();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the layout for the new configuration; the manager is null if the offer was
        // never shown.
        if (throwbackManager != null) {
            throwbackManager.refreshLayout();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Without a manager from onOfferShown there is nothing to show, so no view is created.
        if (throwbackManager == null) {
            return null;
        }

        View v = layoutinflater.inflate(R.layout.view_gallery_feature_throwbacks, viewgroup, false);
        RecyclerView rv = v.findViewById(R.id.view_gallery_feature_throwbacks_recycler_view);
        throwbackManager.setRecyclerView(rv);
        throwbackManager.setActivity(getActivity());

        List<ThrowbackItem> throwbackItems = throwbackManager.getThrowbackItems();

        // Each preview event carries the total count; for example, three items produce three
        // events, each with a count of 3.
        final int itemCount = throwbackItems.size();
        for (ThrowbackItem throwbackItem : throwbackItems) {
            UiEventTracker.logThrowbackPreview(v.getContext(), throwbackItem, itemCount, UIEventScreen.Gallery, true);
        }

        throwbackReceiver = new GalleryOfferThrowbacksFragment.SyncItemReceiver();
        IntentFilter intentFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection");
        // Listens for both sync deletions and removals from a throwback collection; the
        // registration is undone in onDestroyView.
        LocalBroadcastManager.getInstance(v.getContext()).registerReceiver(throwbackReceiver, intentFilter);
        return v;
    }

    @Override
    public void onDestroyView() {
        if (throwbackManager != null) {
            throwbackManager.release();
        }

        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(throwbackReceiver);
        super.onDestroyView();
    }

    public class SyncItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<MediaFile> mediaFileList = null;
            try {
                // When the boolean extra is true, the ParcelableSyncItem key holds a list;
                // otherwise it holds a single file, which is wrapped in a one-item list.
                if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                    mediaFileList = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                } else {
                    mediaFileList = new ArrayList<>(1);
                    try {
                        MediaFile mediaFile = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                        mediaFileList.add(mediaFile);
                    } catch (ClassCastException ignored) {
                    }
                }
            } catch (ClassCastException ignored) {
            }
            // The manager check covers a broadcast arriving when no manager exists.
            if (mediaFileList != null && !mediaFileList.isEmpty() && throwbackManager != null) {
                throwbackManager.removeItems(mediaFileList);
            }
        }
    }
}
