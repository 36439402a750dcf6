/*
 * Shows media files as items grouped under FloatingHeader entries, filled in by a MediaLoadTask. A
 * task created with forceReload first publishes the files already in MediaFileSyncCache, then
 * pages through MediaFileQuery 500 rows at a time. Each published group map is merged into the
 * live items list on the main thread by buildListItems in incremental mode, which inserts rows and
 * notifies their ranges. Without forceReload the task loads everything, builds a fresh list off
 * the main thread and swaps it in with notifyDataSetChanged. Both paths end in onLoadFinished with
 * the final item count.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter that lists the media files, grouped under headers and loaded in the background,
 * page by page when a reload is forced.
 */
public class MediaListAdapter extends MediaGridAdapter3 {
    public MediaListAdapter(Activity activity, RecyclerView rv, List<MediaType> mediaTypes) {
        super(activity, rv, mediaTypes);
    }

    /**
     * Always empty, because the items come from MediaLoadTask rather than from this hook.
     */
    @NonNull
    @Override
    public List<MediaFile> loadItems(@NonNull Context activity) {
        return new ArrayList<>();
    }

    @Override
    public boolean listensScanDone() {
        return true;
    }

    @Override
    public boolean isForceReload() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        restartLoad();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<Void, Object, List<MediaFile>> createLoadTask(boolean forceReload) {
        return new MediaLoadTask(forceReload);
    }

    /**
     * In incremental mode this.items is changed in place and each group's insert is announced.
     * Otherwise a new LinkedList is filled without notifications, and getHeaders() is prepended at
     * index 0 if the list is not empty. Filtered, duplicate and restricted files are skipped, as
     * are items the list already contains. A missing header is therefore only added once its group
     * has at least one row to show.
     */
    public synchronized List<AdapterItem> buildListItems(@NonNull Map<String, List<MediaFile>> grouped,
                                                         boolean isIncremental) {
        int headerOffset;
        List<AdapterItem> items;
        if (isIncremental) { // Reuse the current list of [items] and insert the entries of [grouped]
            items = this.items;
        } else {
            items = new LinkedList<>();
        }

        for (Map.Entry<String, List<MediaFile>> entry : grouped.entrySet()) {
            int insertIndex;
            FloatingHeader header = createHeader(entry.getKey());
            // An existing header is found only if createHeader gives an object equal to the listed
            // one for the same key.
            int headerIndex = items.indexOf(header);
            if (headerIndex < 0) {
                insertIndex = items.size();
            } else {
                insertIndex = headerIndex;
            }

            int newInserted = 0;
            // offset to insert new items at the correct point for this [entry], negative while its header is missing
            headerOffset = headerIndex >= 0 ? insertIndex + 1 : headerIndex;

            for (MediaFile file : entry.getValue()) {
                if (isFilteredOut(file)) {
                    continue;
                }

                if (file.isDuplicate()) {
                    continue;
                }

                if (file.isRestricted()) {
                    continue;
                }

                MediaItemViewHolder item = createItem(file);

                if (items.contains(item)) {
                    // won't add (and show) duplicate
                    continue;
                }

                // When the header is missing it is appended at the end and the group's rows follow
                // it. For example, in a 3-item list the header lands at index 3 and the first row
                // at index 4.
                if (headerOffset < 0) {
                    items.add(header);
                    headerOffset = items.size();
                    newInserted++;
                }

                items.add(headerOffset, item); // insert the new item at index [headerOffset]
                headerOffset++;
                newInserted++;
            }

            // The range starts just past an existing header, or at the old end of the list where a
            // new header was placed. For example, [H, a, b] plus a row c under H gives [H, c, a,
            // b] and a range of (1, 1); a new group added to a 3-item list with two rows gives (3,
            // 3), counting the header.
            if (isIncremental && newInserted > 0) {
                // we injected item for this group, notify to update the list
                notifyItemRangeInserted(headerIndex >= 0 ? insertIndex + 1 : insertIndex, newInserted);
            }
        }

        if (!isIncremental && !items.isEmpty()) {
            items.addAll(0, getHeaders());
        }

        return items;
    }

    @SuppressLint("StaticFieldLeak")
    public class MediaLoadTask extends MediaGridAdapter2<MediaFile, MediaItemViewHolder.Holder>.LoadTask {

        public MediaFileQuery dataSource;
        public Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Set only by the non-forced path. It stays null after a forced reload, so
         * applyLoadedItems then keeps the incrementally built items.
         */
        public List<AdapterItem> loadedItems;

        public MediaLoadTask(boolean forceReload) {
            super(forceReload);
        }

        /**
         * Runs on the main thread through mainHandler. Each listener receives the list size after
         * the merge.
         */
        private void updateItemsFromProgress(Object[] values) {
            // Incremental update
            List<AdapterItem> mediaData = buildListItems((Map<String, List<MediaFile>>) values[0], true);
            for (PlaybackListener selectionListener : selectionListeners) {
                selectionListener.onIndexChanged(mediaData.size());
            }
        }

        @Override
        public List<MediaFile> doInBackground(Void... params) {
            List<MediaFile> files = new ArrayList<>();
            if (forceReload) {
                // Publish the files already in the sync cache first, then page through the rest.
                Set<MediaFile> syncFiles = MediaFileSyncCache.getInstance().getFiles();
                int offset = syncFiles.size();
                final int PAGE_SIZE = 500;

                if (!syncFiles.isEmpty()) {
                    List<MediaFile> pageFiles = new ArrayList<>(PAGE_SIZE);
                    List<MediaFile> chronoFiles = new ArrayList<>(syncFiles);

                    MediaSortStrategy.SortUtil.createStrategy(activity, currentSpan)
                            .prepare(chronoFiles);

                    for (MediaFile file : chronoFiles) {
                        pageFiles.add(file);
                        // With 1200 cached files this publishes pages of 500 and 500, then the
                        // remaining 200 below, and the query loop starts at offset 1200.
                        if (pageFiles.size() % PAGE_SIZE == 0) {
                            // A copy is published because pageFiles is cleared right after.
                            publishProgress(groupByDate(new ArrayList<>(pageFiles)));
                            pageFiles.clear();
                        }
                    }

                    if (!pageFiles.isEmpty()) {
                        publishProgress(groupByDate(new ArrayList<>(pageFiles)));
                    }

                    files.addAll(syncFiles);
                }

                // Ends on cancel, when PreferenceChecks.shouldStopLoading returns true, or on a
                // page shorter than 500, which includes an empty final page.
                while (!isCancelled() && !PreferenceChecks.shouldStopLoading()) {
                    List<MediaFile> page = loadFilesPage(offset, PAGE_SIZE);

                    if (page.size() == 0 && SyncWorker.isRunning()) {
                        // retry once after a pause while a sync is running
                        SystemClock.sleep(2000);
                        page = loadFilesPage(offset, PAGE_SIZE);
                    }

                    // Each page, even an empty one, is added to the cache and published before the
                    // size check.
                    MediaFileSyncCache.getInstance().addFiles(page);
                    publishProgress(groupByDate(page));

                    files.addAll(page);

                    if (page.size() < PAGE_SIZE) {
                        break;
                    }
                    offset += PAGE_SIZE;
                }
            } else {
                // Non-forced path: one full query, and the list is built here off the main thread;
                // it is only assigned to items in applyLoadedItems.
                files = loadAllFiles();

                MediaFileSyncCache.getInstance().addFiles(files);

                Map<String, List<MediaFile>> groupedFiles = groupByDate(files);
                loadedItems = buildListItems(groupedFiles, false);
            }
            return files;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Posting keeps each incremental merge of items on the main looper, in the order the
            // pages were published.
            mainHandler.post(() -> updateItemsFromProgress(values));
        }

        @Override
        public void onPostExecute(@NonNull List<MediaFile> allFiles) {
            mainHandler.post(() -> applyLoadedItems());
        }

        public List<MediaFile> loadAllFiles() {
            return dataSource.queryAvailableFilesByType(mediaTypes);
        }

        public List<MediaFile> loadFilesPage(int offset, int pageSize) {
            return dataSource.queryAvailableFilesPage(mediaTypes, offset, pageSize);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // dataSource must exist before doInBackground queries it, so it is created here from
            // contextRef.
            dataSource = new MediaFileQuery(contextRef.get());
        }

        public final void applyLoadedItems() {
            // After a forced reload loadedItems is null and items already holds the merged rows,
            // so only the count is reported.
            if (loadedItems != null) {
                // Just set the new collection
                items = loadedItems;
                notifyDataSetChanged();
            }
            onLoadFinished(items.size());
        }
    }
}
