/*
 * A RecyclerView adapter that lists the pending media files of the given types along with their
 * backup progress. onAttach and onDetach start a LoadTask only while the activity's view type is
 * 2. The task queries pending files off the main thread, and addItems merges them into the list in
 * creation-date order. updateItemAsync posts row updates to a main-thread handler. The first
 * update for a file id then runs refreshItems, which rebuilds the list with files that have
 * transferred bytes first. Rows are removed through removeFiles, reached from onItemsRemoved or
 * onCancelSync. The handler exists only after onAttachedToRecyclerView, so that call must come
 * before updateItemAsync.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.views.BackupProgressImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class BackupProgressAdapter extends MediaGridAdapter3 implements MediaAdapterCallbacks {

    /**
     * Media types passed to the pending-file query in loadItems.
     */
    public final List<MediaType> backupMediaTypes;

    /**
     * Ids already seen by onItemUpdated, so a rebuild happens only on an id's first update;
     * removeFiles can drop an id again.
     */
    public List<Long> selectedIds = new ArrayList<>();
    public final BackupProgressActivity backupActivity;
    /**
     * Time in milliseconds of the last onAttach that got past the 10-second throttle.
     */
    public long lastRefreshTime = 0;
    /**
     * Null until onAttachedToRecyclerView creates it on the main looper.
     */
    public Handler handler;

    public final CancelObservable cancelObservable;

    /**
     * Static, so every new adapter overwrites the value that all instances read.
     */
    public static int bottomPadding;

    /**
     * One animator instance, shared by every BackupProgressItem that createItem builds.
     */
    public final WatermarkAnimator selection;

    /**
     * One loader shared by all items; releaseViewHolder cancels its loads per file.
     */
    public final ThumbnailLoader thumbnailLoader;

    /**
     * Static accessors used from the inner LoadTask and the scroll listener.
     */
    public static Listener getListener(BackupProgressAdapter backupProgressAdapter) {
        return backupProgressAdapter.listener;
    }

    public static BackupProgressActivity getActivity(BackupProgressAdapter backupProgressAdapter) {
        return backupProgressAdapter.backupActivity;
    }

    public BackupProgressAdapter.Listener listener;

    /**
     * Snapshot taken by refreshItems; addItems reads it only while refreshing is true.
     */
    public List<MediaFile> allFiles;

    /**
     * True only during refreshItems' call to addItems, switching addItems to bulk mode without
     * per-row notifications.
     */
    public boolean refreshing;

    /**
     * Picks out files whose transfer has started, meaning more than zero bytes sent.
     */
    public static boolean hasCurrentBytes(MediaFile file) {
        return file.currentBytes > 0;
    }

    public RecyclerView backupRecyclerView;

    /**
     * Shows the footer, fetches the shared cancel observable and sets the recycler's padding. The
     * cast throws if the registry holds another type under that id.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BackupProgressAdapter(BackupProgressActivity activity, RecyclerView recyclerView, List<MediaType> mediaTypes, BackupProgressAdapter.Listener listener) {

        super(activity, recyclerView, mediaTypes);
        setFooterShown(true);
        backupActivity = activity;
        cancelObservable = (CancelObservable) ViewRegistry.getInstance().get(R.id.sync_cancel_observable);
        // Pixel offset read from the dimension resource, used as bottom padding here, in the
        // scroll listener and in applyPadding.
        bottomPadding = activity.getResources().getDimensionPixelOffset(R.dimen.setting_scroll_view_bottom_space);

        // The negative horizontal padding cancels out the grid's own padding.
        recyclerView.setPadding(-gridPadding, 0, -gridPadding, bottomPadding);
        this.listener = listener;

        // Tracks whether the last idle position was at the end, so the padding is set again both
        // on reaching the end and on leaving it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean scrolledToEnd = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // Logs a gallery-scroll analytics event each time scrolling comes to rest, whether
                // or not the end is reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // SCROLL STOPPED

                    UiEventTracker.logButtonPressedWithMap(getActivity(BackupProgressAdapter.this), UIView.BackupGalleryScroll, UIEventScreen.BackupStatusDetails, activity.buildAnalyticsParams());
                    if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {   // SCROLLED TO THE END
                        rv.setPadding(-gridPadding, 0, -gridPadding, bottomPadding);
                        scrolledToEnd = true;
                    } else if (scrolledToEnd) {
                        scrolledToEnd = false;
                        rv.setPadding(-gridPadding, 0, -gridPadding, bottomPadding);

                    }
                }
            }
        });

        backupMediaTypes = mediaTypes;
        backupRecyclerView = recyclerView;

        // The watermark animator and thumbnail loader are created after super(), so they are null
        // during anything the superclass constructor calls.
        selection = new WatermarkAnimator();
        thumbnailLoader = new ThumbnailLoader(this.activity.getApplicationContext());

    }

    /**
     * Called for each recycled holder. For item holders it clears the Glide request on the content
     * view and cancels the thumbnail load for the MediaFile kept in the view's tag.
     */
    public final void releaseViewHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof BackupProgressItem.ItemHolder) {
            BackupProgressImageView itemView = (BackupProgressImageView) holder.itemView;
            Glides.withContext(activity.getApplicationContext()).clear(itemView.getContainer().getContentView());

            thumbnailLoader.cancelLoad((MediaFile) itemView.getTag());
        }
    }

    /**
     * Skipped files (filtered out, duplicate or restricted) are also taken out of the caller's
     * list through the iterator. The final selectedIds check therefore sees only the files that
     * remain.
     */
    @Override
    public void removeFiles(List<MediaFile> filesToBeRemoved) {
        Iterator<MediaFile> it = filesToBeRemoved.iterator();


        while (it.hasNext()) {
            MediaFile file = it.next();
            if (isFilteredOut(file) || file.isDuplicate() || file.isRestricted()) {

                it.remove();
                continue;
            }


            // Here is where we do actual list manipulation
            BackupProgressItem itemToRemove = createItem(file);
            // Finds the row by equality with a freshly built item, so this relies on
            // BackupProgressItem.equals matching items for the same file.
            int index = items.indexOf(itemToRemove);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            items.remove(index);
            notifyItemRemoved(index);


        }
        // When the list becomes empty, each selection listener is reset to index 0.
        if (items.isEmpty()) {
            for (PlaybackListener listener : selectionListeners) {

                listener.onIndexChanged(0);
            }
        }

        // Only the first remaining file's id is dropped from selectedIds. For example, removing
        // [A, B] clears A's id but leaves B's.
        if (filesToBeRemoved.size() > 0 && selectedIds.contains((filesToBeRemoved.get(0)).id)) {

            selectedIds.remove((filesToBeRemoved.get(0)).id);
        }

    }

    @Override
    @NonNull
    public List<MediaFile> loadItems(@NonNull Context context) {
        MediaFileQuery query = new MediaFileQuery(context);
        return query.queryPendingFilesByType(backupMediaTypes);
    }

    @Override
    public int getItemType() {
        return spanWidth;
    }

    /**
     * Every lookup and insert builds a new item; the type supplier reads spanWidth each time it is
     * called, not once.
     */
    public BackupProgressItem createItem(MediaFile file) {
        return new BackupProgressItem(file, this::getItemType, selection, thumbnailLoader, this);
    }

    /**
     * Stops any fling in progress when the list loses focus.
     */
    public final void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            backupRecyclerView.stopScroll();
        }
    }

    /**
     * Runs only when the view type is 2; files that are still pending stay in the list.
     */
    @Override
    public void onItemsRemoved(List<MediaFile> files) {
        if (backupActivity.getViewType() != 2) {
            return;
        }

        List<MediaFile> removeFiles = new ArrayList<>(files.size());

        for (MediaFile file : files) {
            // if the file is to be added, then don't remove the item.
            if (!file.isPending()) {

                removeFiles.add(file);
            }
        }

        removeFiles(removeFiles);

    }

    /**
     * Throttled by wall-clock time: an attach at 0 ms loads, one at 4000 ms returns early, one at
     * 12000 ms loads. The timestamp is updated before the view-type check, so an attach in another
     * view type still starts the 10-second window.
     */
    @Override
    public void onAttach() {
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - lastRefreshTime < 10000) {
            return;
        } else {
            lastRefreshTime = now;
        }
        if (backupActivity.getViewType() != 2) {
            return;
        }
        startLoad();
    }

    /**
     * Runs on the main thread through the handler. The row is always rebound, and only the first
     * update for an id triggers a full refreshItems rebuild.
     */
    public final void onItemUpdated(int index, MediaFile item) {
        notifyItemChanged(index);
        if (!selectedIds.contains(item.id)) {

            selectedIds.add(item.id);
            refreshItems();
        }

    }

    /**
     * Rebuilds the sections. Files with transferred bytes go first, and with refreshing set,
     * addItems then appends the rest of allFiles. The whole list is notified afterwards, since
     * neither step reports its changes.
     */
    public void refreshItems() {
        allFiles = getSelectedParcelables();

        List<MediaFile> currentFile = getSelectedParcelables().stream().filter(file -> hasCurrentBytes(file)).collect(Collectors.toList());

        removeItems(false);
        // allFiles must be set before this point, because addItems iterates it while refreshing is
        // true. The flag is cleared right afterwards so that later addItems calls notify row by
        // row.
        refreshing = true;
        addItems(currentFile);
        refreshing = false;

        notifyDataSetChanged();

    }

    /**
     * Unlike onAttach, this has no time throttle and reloads on every detach in view type 2.
     */
    @Override
    public void onDetach() {
        if (backupActivity.getViewType() != 2) {
            return;
        }
        startLoad();
    }

    /**
     * Left empty, so calls to clearItems leave the current rows in place.
     */
    @Override
    public void clearItems() {

    }

    /**
     * The index is looked up on the calling thread and captured, so the posted update uses that
     * position even if the list changes before it runs.
     */
    public void updateItemAsync(MediaFile dbItem) {
        BackupProgressItem item = createItem(dbItem);
        int index = items.indexOf(item);  // notify is done in handler
        if (index >= 0) {
            handler.post(() -> onItemUpdated(index, dbItem));

        }
    }

    /**
     * Opens the viewer with a one-element list holding the clicked file, flagged as opened from
     * this view, and passes the adapter position along.
     */
    @Override
    public void onItemClick(int position, MediaFile item) {
        ArrayList<MediaFile> items = new ArrayList<>();
        item.setClickFromBackupProgessView(true);
        items.add(item);
        startViewer(items, position, true);
    }

    /**
     * The row is removed before observers hear of the cancel, then the listener is told the list
     * changed, and finally the cancel-button analytics event is logged.
     */
    @Override
    public void onCancelSync(int position, MediaFile item) {

        ArrayList<MediaFile> items = new ArrayList<>();
        items.add(item);
        logger.d("onItemsDeleted Called from onCancelSync--->>>");
        removeFiles(items);
        cancelObservable.notifyObservers(item);
        listener.onListChanged();
        UiEventTracker.logButtonPressed(this.activity, UIView.ManuallyCancelUploadButton, UIEventScreen.BackupStatusDetails);
    }

    @Override
    public boolean listensNewFileQueued() {
        return true;
    }

    @Override
    public boolean listensScanDone() {
        return true;
    }

    /**
     * Configures the stored backupRecyclerView, not the argument. It sets no view cache, a new
     * layout manager, the recycle and focus hooks, unclipped drawing and a single divider.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        backupRecyclerView.setItemViewCacheSize(0);
        applyPadding(backupRecyclerView);
        handler = new Handler(Looper.getMainLooper());
        // With no item animator, the bulk notifyDataSetChanged in refreshItems and the single-row
        // notifications apply without animation.
        backupRecyclerView.setItemAnimator(null);
        SmoothLayoutManager layoutManager = new SmoothLayoutManager(activity.getBaseContext());
        backupRecyclerView.setLayoutManager(layoutManager);

        backupRecyclerView.setRecyclerListener(v -> {
            releaseViewHolder(v);
        });

        backupRecyclerView.setOnFocusChangeListener((v, hasFocus) -> {
            onFocusChanged(v, hasFocus);
        });


        backupRecyclerView.setClipToPadding(false);
        backupRecyclerView.setClipChildren(false);


        // Removes all existing decorations first, so attaching again does not stack more dividers.
        while (backupRecyclerView.getItemDecorationCount() > 0) {
            backupRecyclerView.removeItemDecorationAt(0);
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);

        // requireNonNull throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(activity, R.drawable.backup_divider)));

        backupRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Merges new files with the files already shown, sorts them all by creation date and inserts
     * any missing ones in sorted order after the rows that carry no MediaFile. Does nothing when
     * the view type is 1.
     */
    @Override
    public synchronized void addItems(@NonNull List<MediaFile> newFiles) {
        if (backupActivity.getViewType() == 1) {
            return;
        }
        // A copy, so the caller's list is never changed by the merge or sort.
        List<MediaFile> itemData = new ArrayList<>(newFiles);
        int index = 0;
        // index ends up as the count of rows whose data is not a MediaFile. Media rows start after
        // that many rows; for example, with [header, A] index is 1.
        for (int i = 0; i < items.size(); i++) {
            AdapterItem item = items.get(i);
            if (item.getData() != null && item.getData() instanceof MediaFile) {
                itemData.add((MediaFile) item.getData());
            } else {
                index++;
            }

        }
        MediaFileSyncHelper.sortByCreationDate(itemData);
        // Bulk mode: no per-row notifications (refreshItems calls notifyDataSetChanged), and files
        // in allFiles that are still missing are appended after the sorted ones.
        if (refreshing) {
            for (MediaFile data : itemData) {
                BackupProgressItem item = createItem(data);
                if (!items.contains(item)) {
                    items.add(index++, item);
                } else {
                    index++;
                }
            }
            for (MediaFile file : allFiles) {
                BackupProgressItem item = createItem(file);
                if (!items.contains(item)) {
                    items.add(index++, item);
                }
            }
        } else {
            // Incremental mode: with [header, A] and new file B sorted after A, A is found and
            // index moves to 2, then B is inserted at 2 and position 2 is notified.
            for (MediaFile data : itemData) {
                BackupProgressItem item = createItem(data);
                if (!items.contains(item)) {
                    items.add(index, item);
                    notifyItemInserted(index);
                }
                index++;
            }
        }
    }

    /**
     * firstRun is ignored; each call returns a new LoadTask.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<Void, Object, List<MediaFile>> createLoadTask(boolean firstRun) {
        return new LoadTask();
    }

    /**
     * Same padding as the constructor sets, so the layout looks the same on attach.
     */
    @Override
    public void applyPadding(View recyclerView) {

        recyclerView.setPadding(-gridPadding, 0, -gridPadding, bottomPadding);
    }

    /*
     * Task for loading media files
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<Void, Object, List<MediaFile>> {
        /**
         * Runs off the main thread and queries the pending files of backupMediaTypes with the
         * activity as context.
         */
        @Override
        public List<MediaFile> doInBackground(Void... none) {
            return loadItems(getActivity(BackupProgressAdapter.this));
        }

        /**
         * Runs on the main thread. Rows and queued receiver intents are touched only when
         * something loaded, but the listener is always told the count, even 0.
         */
        @Override
        public void onPostExecute(@NonNull List<MediaFile> result) {
            loading = false;
            if (result.size() > 0) {
                addItems(result);
                if (receiver != null) {
                    receiver.flushQueuedIntents();
                }
            }
            getListener(BackupProgressAdapter.this).onLoaded(result.size());
        }

        /**
         * Sets loading before the background work starts; onPostExecute clears it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }
    }

    /**
     * Callbacks to the hosting screen: onLoaded after each load with the result size, and
     * onListChanged after a manual cancel.
     */
    public interface Listener {
        void onLoaded(int count);

        void onListChanged();
    }
}
