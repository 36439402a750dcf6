/*
 * Drives a RecyclerView grid of albums whose first cell is a create-album tile and whose other
 * cells mirror a static, name-sorted album list that all instances share. loadAlbums runs
 * AlbumLoadTask on a single-thread executor. The task fetches non-deleted albums off the main
 * thread, syncs their media and publishes each album that has file ids. onOperation merges each
 * published album into the list, with matching insert, move, change or remove notifications. The
 * first non-delete operation registers SyncItemReceiver, which patches albums' media when sync
 * items are scanned, updated or deleted. releaseResources unregisters that receiver and shuts the
 * executor down, after which loadAlbums starts no more tasks.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.dialog.AlbumTitleDialog;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.fullstory.FS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncAlbumAdapter extends ExploreAdapter2 implements AlbumOperations.OperationCallback {
    /**
     * Static, so every adapter instance and every caller share one set of callbacks.
     */
    public static final Set<AlbumOperations.OperationCallback> listeners = new HashSet<>();
    /**
     * Static list backing every instance: grid position p above 0 shows albums.get(p - 1), and
     * onOperation keeps it sorted by lowercase name.
     */
    public static final List<Album> albums = new ArrayList<>();
    public final Logger logger = LoggerFactory.getLogger(SyncAlbumAdapter.class);
    public final UIEventScreen screen;
    /**
     * One worker thread, so load tasks run one after another.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * isEmpty returns true only when this is set and no albums exist.
     */
    public final boolean showEmptyState;
    /**
     * Files waiting to be added to an album; when null or empty, tapping an album opens it
     * instead.
     */
    public final List<MediaFile> mediaFiles;
    /**
     * Created by the first non-delete onOperation; non-null means broadcasts are already being
     * received.
     */
    public SyncItemReceiver receiver;
    public AlbumLoadTask loadTask = null;
    /**
     * Set true when a load starts, and false once the first album is published or the load
     * finishes.
     */
    public boolean loading;

    public SyncAlbumAdapter(@NonNull Activity activity, UIEventScreen screen, @NonNull RecyclerView recyclerView, boolean showEmptyState, @Nullable List<MediaFile> mediaFiles) {
        super(activity, recyclerView);
        this.showEmptyState = showEmptyState;
        this.mediaFiles = mediaFiles;
        this.screen = screen;
    }

    /**
     * Calls each registered callback in turn; a callback that adds or removes a listener during
     * this loop makes the HashSet iterator throw ConcurrentModificationException.
     */
    public static void notifyListeners(Album.Operation operation, Album album) {
        for (AlbumOperations.OperationCallback listener : listeners) {
            listener.onOperation(operation, album);
        }
    }

    public static void addListener(AlbumOperations.OperationCallback listener) {
        listeners.add(listener);
    }

    public static void removeListener(AlbumOperations.OperationCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Compares lowercased names in the default locale, so "apple" sorts before "Banana"; a null
     * name throws NullPointerException.
     */
    public static int compareByName(Album a1, Album a2) {
        return a1.name.toLowerCase().compareTo(a2.name.toLowerCase());
    }

    /**
     * Same comparison as compareByName; onOperation uses it when sorting after an insert.
     */
    public static int compareByNameIgnoreCase(Album a1, Album a2) {
        return a1.name.toLowerCase().compareTo(a2.name.toLowerCase());
    }

    public AlbumLoadTask createLoadTask() {
        return new AlbumLoadTask();
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Loads displayable albums in the background and feeds them to the adapter one at a time
     * through progress updates.
     */
    @SuppressLint("StaticFieldLeak")
    public class AlbumLoadTask extends AsyncTask<Void, Album, List<Album>> {
        @Override
        public void onPreExecute() {
            loading = true;
        }

        @Override
        @CallSuper
        public void onPostExecute(List<Album> albumList) {
            // Clears loading even when nothing was published, for example when the first sync has
            // not run and the result is null.
            loading = false;

            // With no albums, no empty state and no item width computed yet, updateLayout is
            // called so the grid still gets laid out.
            if ((albumList == null || albumList.isEmpty()) && !showEmptyState && itemWidth == 0) {
                updateLayout();
            }
        }

        @Override
        public List<Album> doInBackground(Void... voids) {
            // Nothing can be shown until the first album sync has finished; returning null sends
            // onPostExecute down its empty path.
            if (!(Boolean) UISetting.FirstAlbumSyncDone.getValue(activity)) {
                logger.d("Can't load displayble albums yet: FirstAlbumSyncDone = false");
                return null;
            }

            // This local list shadows the static albums field; albums reach the adapter only
            // through publishProgress and onOperation, not through the returned value.
            List<Album> albums = AlbumStore.getInstance().findNotDeleted();
            Collections.sort(albums, (a1, a2) -> compareByName(a1, a2));//Sort by name
            // Each album's media is synced before its file ids are checked; albums with null or
            // empty fileIds are dropped and never published.
            for (Iterator<Album> iter = albums.iterator(); iter.hasNext(); ) {
                Album album = iter.next();
                AlbumStore.getInstance().syncMediaFiles(album);
                if (album.fileIds != null && !album.fileIds.isEmpty()) {
                    publishProgress(album);
                } else {
                    iter.remove();
                }
            }

            return albums;
        }

        @Override
        public void onProgressUpdate(Album... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with one album per publishProgress call, so only values[0]
            // is used; routing it as an Update either inserts it in sorted position or rebinds its
            // existing row.
            if (values != null && values.length != 0) {
                loading = false;
                onOperation(Album.Operation.Update, values[0]);
            }
        }
    }

    public void loadAlbums() {
        // Only one load at a time: a pending or running task blocks a new one, while a finished
        // task is replaced.
        if (this.loadTask != null && this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            logger.d("Can't call sGetDataAsyncTask. It's still hasn't finished or FirstAlbumSyncDone is not done");
            return;
        }

        this.loadTask = this.createLoadTask();
        // Once the executor has been shut down, the new task is created but never executed.
        if (!this.executor.isTerminated() && !this.executor.isShutdown()) {
            this.loadTask.executeOnExecutor(this.executor);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the create-album tile at position 0, so two albums give a count of 3.
        return albums.size() + 1;
    }

    @Override
    public int getAdapterType() {
        return 2;
    }

    @Override
    @LayoutRes
    public int getEmptyLayoutRes() {
        return R.layout.album_empty_layout;
    }

    /**
     * Attached to the empty layout's button by onBindViewHolder.
     */
    public final void onEmptyButtonClick(View v) {
        showCreateAlbumDialog();
    }

    public final void onAlbumClick(Album album) {
        openAlbum(album);
    }

    /**
     * Used for albums with no loaded media while files are waiting to be added; it takes the same
     * path as onAlbumClick.
     */
    public final void onAlbumSelect(Album album) {
        openAlbum(album);
    }

    /**
     * Logs the create-album event, then shows the title dialog with the pending media files, if
     * any.
     */
    public final void showCreateAlbumDialog() {
        UiEventTracker.logCardEvent(activity, UIView.CreateNewAlbum.toString(), screen, new HashMap<>(), false);
        AlbumTitleDialog d =
            new AlbumTitleDialog(activity, UIView.CreateNewAlbum, screen, mediaFiles, null);
        d.show();
    }

    public final void openAlbum(Album album) {
        // Without pending files the album is opened for viewing; it is handed to AlbumViewActivity
        // through a static setter before the activity starts.
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            UiEventTracker.logCardEvent(activity, UIView.AlbumInfo.toString(), screen, new HashMap<>(), false);

            AlbumViewActivity.setCurrentAlbum(album);
            activity.startActivity(new Intent(activity, AlbumViewActivity.class));
        } else {
            UiEventTracker.logCardEvent(activity, UIView.AddToAlbum.toString(), screen, new HashMap<>(), false);

            // With pending files a tap means "add to this album", and an AlbumSelectionActivity
            // host is also told which album was chosen.
            if (activity instanceof AlbumSelectionActivity) {
                ((AlbumSelectionActivity)activity).setAlbum(album);
            }

            new AlbumOperations(activity, screen, null).addFilesToAlbum(album, mediaFiles, UIEventAction.AlbumFilesAdded);
        }
    }

    @Override
    public void onOperation(Album.Operation operation, Album album) {
        logger.d("onOperationCompleted: " + operation + " album: " + album);

        // An album already flagged for deletion is handled as a Delete, whatever operation was
        // reported.
        Album.Operation op = operation;

        if (album.operation == Album.Operation.Delete) {
            op = album.operation;
        }

        switch (op) {
            case Delete: {
                // Counting starts at 1 because position 0 is the create-album tile, so removing
                // the second album notifies position 2.
                int i = 1;
                for (Iterator<Album> iter = albums.iterator(); iter.hasNext(); ) {
                    if (iter.next().id == album.id) {
                        iter.remove();
                        // The stored album count is refreshed before the removal is announced.
                        UISetting.AlbumCount.setValue(activity, albums.size());
                        this.notifyItemRemoved(i);
                        break;
                    }
                    i++;
                }
                break;
            }
            default: {
                //Update album data
                boolean found = false;
                for (int i = 0; i < albums.size(); i++) {
                    Album existingAlbum = albums.get(i);

                    if (album.id == existingAlbum.id) {
                        found = true;
                        // The new object replaces the old one in place, so the row shows the
                        // latest data.
                        albums.set(i, album);

                        // A rename can change the sort order: for [Apple, Cherry], renaming Apple
                        // (index 0) to Dog sorts to [Cherry, Dog], so the row moves from position
                        // 1 to 2 and is rebound there.
                        if (!album.name.equals(existingAlbum.name)) {
                            Collections.sort(albums, (a1, a2) -> {
                                return compareByName(a1, a2);//Sort by name
                            });

                            //Notify position change
                            for (int i2 = 0; i2 < albums.size(); i2++) {
                                if (album.id == albums.get(i2).id) {
                                    this.notifyItemMoved(i + 1, i2 + 1);
                                    this.notifyItemChanged(i2 + 1);
                                }
                            }
                        } else {
                            // Same name, same position: only the row at i + 1 is rebound.
                            this.notifyItemChanged(i + 1);
                        }

                        break;
                    }
                }

                //Add new added album
                if (!found) {
                    // Unknown albums are appended, counted, then sorted; adding "banana" to
                    // [Apple, Cherry] gives [Apple, banana, Cherry], so an insert is announced at
                    // position 2.
                    albums.add(album);
                    UISetting.AlbumCount.setValue(activity, albums.size());
                    Collections.sort(albums, (a1, a2) -> {
                        return compareByNameIgnoreCase(a1, a2);//Sort by name
                    });

                    for (int i = 0; i < albums.size(); i++) {
                        if (album.id == albums.get(i).id) {
                            this.notifyItemInserted(i + 1);
                            break;
                        }
                    }
                }

                // The first non-delete operation starts listening for sync broadcasts and
                // refreshes the layout; later ones skip this because the receiver is kept.
                if (this.receiver == null) {
                    this.registerReceiver();
                    this.updateLayout();
                }
                break;
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // When the empty state is disabled this is never true, and getItemCount still reports at
        // least the create-album tile.
        return this.showEmptyState && albums.isEmpty();
    }

    private void registerReceiver() {
        this.receiver = new SyncItemReceiver();
        IntentFilter filter = new IntentFilter();
        // Scanned, updated and deleted sync items all arrive through the app-local broadcast
        // manager.
        filter.addAction("com.renratro.android.home.intent.sync.action.NewItemScanned");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.receiver, filter);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Empty-state rows are bound by the base class; only the create button's click handler is
        // added here.
        if (holder instanceof EmptyViewHolder) {
            super.onBindViewHolder(holder, position);
            View createAlbumButton = holder.itemView.findViewById(R.id.album_empty_layout_button);
            createAlbumButton.setOnClickListener(this::onEmptyButtonClick);
        } else {
            ExploreItemViewHolder viewHolder = (ExploreItemViewHolder) holder;

            // resize item views according grid changes
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Each cell is itemWidth wide with gridPadding on the left, right and bottom, and its
            // image starts as an itemWidth square.
            layoutParams.width = this.itemWidth;
            layoutParams.setMargins(this.gridPadding, 0, this.gridPadding, this.gridPadding);
            viewHolder.itemView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(this.itemWidth, this.itemWidth);
            viewHolder.image.setLayoutParams(layoutParams2);

            // Position 0 is always the create-album tile, with a placeholder icon and no subtitle.
            if (position == 0) {
                viewHolder.subtitle.setVisibility(View.GONE);
                viewHolder.placeHolderImage.setVisibility(View.VISIBLE);
                FS.Resources_setImageResource(viewHolder.placeHolderImage, R.drawable.ic_album_add);
                viewHolder.title.setText(com.renratro.android.mediabackup.vault.R.string.albums_add_title);
                ExploreItem.setDelayedOnclickListener(viewHolder.itemView, this::showCreateAlbumDialog);
                viewHolder.image.setBackgroundColor(this.activity.getColor(R.color.light_gray_background_color));
            } else {
                int itemPosition = position - 1;
                // A position that no longer maps to an album, such as after the list shrank,
                // leaves the row as it was.
                if (itemPosition >= albums.size()) {
                    return;
                }

                Album album = albums.get(itemPosition);
                List<MediaFile> albumMediaFiles = album.getMediaFiles();

                int imageCount = albumMediaFiles.size();
                viewHolder.placeHolderImage.setVisibility(View.GONE);

                // set item's subtitle
                viewHolder.subtitle.setVisibility(View.VISIBLE);
                // Counts above 1 use the plural string; 0 and 1 use the singular one.
                viewHolder.subtitle.setText(this.activity.getString(imageCount > 1 ? com.renratro.android.mediabackup.vault.R.string.number_items : com.renratro.android.mediabackup.vault.R.string.number_item, imageCount));
                viewHolder.title.setText(album.name);
                // Album titles are masked from FullStory session capture.
                FS.mask(viewHolder.title);
                if (!albumMediaFiles.isEmpty()) {
                    // With media present, the image switches from the fixed square to
                    // wrap-content.
                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewHolder.image.setLayoutParams(layoutParams3);

                    ExploreItem.setDelayedOnclickListener(viewHolder.itemView, () -> onAlbumClick(album));
                    // After sorting by creation date, the first file becomes the cover thumbnail
                    // and the cell's tag.
                    MediaFileSyncHelper.sortByCreationDate(albumMediaFiles);

                    MediaFile singleMediaFile = albumMediaFiles.get(0);
                    this.thumbnailLoader.load(singleMediaFile, viewHolder.image);
                    viewHolder.itemView.setTag(singleMediaFile);
                } else {
                    // Without loaded media the count falls back to the album's file ids; fileIds
                    // is read directly, so it must be non-null here.
                    int fileIdsSize = album.fileIds.size();
                    //Check if mediaFiles is present: allow selecting the album for adding them
                    if (this.mediaFiles == null || this.mediaFiles.isEmpty()) {
                        // Clearing the listener makes the cell unclickable when there is nothing
                        // to add.
                        viewHolder.itemView.setOnClickListener(null);
                    } else {
                        ExploreItem.setDelayedOnclickListener(viewHolder.itemView, () -> onAlbumSelect(album));
                    }

                    // This overwrites the subtitle set above, so the shown count comes from
                    // fileIds rather than the empty media list.
                    viewHolder.subtitle.setText(this.activity.getString(fileIdsSize > 1 ? com.renratro.android.mediabackup.vault.R.string.number_items : com.renratro.android.mediabackup.vault.R.string.number_item, fileIdsSize));
                }

                this.viewTracker.animateScaleBounce(viewHolder.itemView, viewHolder.getAdapterPosition());
            }
        }
    }

    @Override
    public void releaseResources() {
        // receiver is not cleared here, so a later onOperation will not register it again.
        super.releaseResources();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.receiver);
        }
        this.executor.shutdown();
    }

    /**
     * Keeps the static album list in step with sync events by updating media, saving albums and
     * notifying rows.
     */
    public class SyncItemReceiver extends BroadcastReceiver {
        public SyncItemReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            List<MediaFile> mediaFiles = null;
            try {
                // A boolean extra chooses between a list of items and a single item stored under
                // the same key.
                if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                    mediaFiles = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                } else {
                    mediaFiles = new ArrayList(1);
                    mediaFiles.add(intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
                }
            } catch (ClassCastException e) {
            }

            // A ClassCastException while reading extras leaves the list null or empty, and the
            // broadcast is then ignored.
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                // One AlbumOperations instance, with no screen for analytics, serves the delete
                // and update branches.
                AlbumOperations ao = new AlbumOperations(context, (UIEventScreen) null, false, null);
                // New scans are matched to albums by server file id, which the album lists in
                // fileIds.
                if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(intent.getAction())) {
                    for (int i = 0; i < albums.size(); ++i) {
                        Album album = albums.get(i);
                        boolean added = false;

                        for (final MediaFile mediaFile : mediaFiles) {
                            if (mediaFile.fileId != null && album.fileIds.contains(mediaFile.fileId)) {
                                // Files not on the device get their thumbnail fetched on a new
                                // thread, one thread per file.
                                if (!mediaFile.isOnDevice()) {
                                    new Thread(() -> {
                                        downloadMediaFile(context, mediaFile);
                                    }).start();
                                }

                                // Removing by local id first leaves the album with one up-to-date
                                // copy of the file instead of a duplicate.
                                album.removeMediaFile(mediaFile.id);
                                album.addMediaFile(mediaFile);
                                // added turns true only when this local id was not yet recorded,
                                // so re-scanning a known file changes the media but triggers no
                                // save or row update.
                                if (!album.fileLocalIds.contains(mediaFile.id)) {
                                    added = true;
                                    album.fileLocalIds.add(mediaFile.id);
                                }
                            }
                        }

                        // Saved on the main thread, and the row rebound, only when a new local id
                        // was recorded.
                        if (added) {
                            saveAlbum(album);
                            SyncAlbumAdapter.this.notifyItemChanged(i + 1);
                        }
                    }
                } else {
                    int i;
                    Album album;
                    // Deleted items are matched by local id and removed through AlbumOperations in
                    // one batch per album.
                    if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction())) {
                        for (i = 0; i < albums.size(); ++i) {
                            album = albums.get(i);
                            List<MediaFile> notifyRemoved = new ArrayList(mediaFiles.size());

                            for (MediaFile mediaFile : mediaFiles) {
                                if (album.fileLocalIds.contains(mediaFile.id)) {
                                    logger.d("media file [" + mediaFile.id + "/" + mediaFile.fileId + "] is trashed. Removing from album");
                                    notifyRemoved.add(mediaFile);
                                }
                            }

                            if (!notifyRemoved.isEmpty()) {
                                ao.removeFilesFromAlbum(album, notifyRemoved, (UIEventAction) null);
                            }
                        }
                    } else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())) {
                        for (i = 0; i < albums.size(); ++i) {
                            album = albums.get(i);
                            List<MediaFile> notifyAdded = new ArrayList(mediaFiles.size());
                            boolean isModified = false;

                            for (MediaFile mediaFile : mediaFiles) {
                                // Updated items already tracked by local id replace their old
                                // copy, and isModified records that the album changed.
                                if (album.fileLocalIds.contains(mediaFile.id)) {
                                    album.removeMediaFile(mediaFile.id);
                                    album.addMediaFile(mediaFile);
                                    // A file queued for adding that now has a server id not yet in
                                    // fileIds is sent to the server album through addFilesToAlbum.
                                    if (mediaFile.fileId != null && !album.fileIds.contains(mediaFile.fileId) && album.fileAddLocalIds.contains(mediaFile.id)) {
                                        logger.d("Updated media file now has fileId [" + mediaFile.fileId + "] and can now be added so server album");
                                        notifyAdded.add(mediaFile);
                                    }

                                    isModified = true;
                                }
                            }

                            if (isModified) {
                                // The row is rebound here only when nothing was queued for adding.
                                if (!notifyAdded.isEmpty()) {
                                    ao.addFilesToAlbum(album, notifyAdded, (UIEventAction) null);
                                } else {
                                    SyncAlbumAdapter.this.notifyItemChanged(i + 1);
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * Fetches the file's thumbnail; onReceive calls it from the thread it starts.
         */
        public static void downloadMediaFile(Context context, MediaFile mediaFile) {
            ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
        }

        public static void saveAlbum(Album album)
        {
            AlbumStore.getInstance().save(album);
        }
    }
}
