/*
 * Keeps an in-memory explore tree and updates it on one single-thread executor. The tree is a root
 * device item whose groups are per-folder items, plus a list of top items, with an index from each
 * file id to the items that hold it. Three AsyncTask kinds change the tree: ExploreResultTask
 * merges incoming item lists, SyncIntentTask handles local sync broadcasts picked up by
 * SyncBroadcastReceiver, and TagMapTask strips file ids from tags. Each task finishes by calling
 * pruneEmptyGroups, which drops empty groups and broadcasts the tag of every top item it removes.
 * Folders named as selfie or video folders are folded by mergeTopItem into one combined top item
 * each, and observers hear about changes only through resetChanged.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExploreManager extends Observable {
    public static final Logger logger = LoggerFactory.getLogger(ExploreManager.class);

    public static ExploreManager instance;

    /**
     * Lazily builds the shared instance from the context registered in ServiceLocator under
     * "AppContext". If that lookup yields null, the constructor's first getString call throws.
     */
    public static ExploreManager getInstance() {
        if (instance == null)
            instance = new ExploreManager((Context) ServiceLocator.getInstance().get("AppContext"));
        return instance;
    }

    /**
     * Holder for the two roots of the tree. topItems are the top-level entries; rootItem carries
     * the device tag and, in groups (created by the constructor), one item per device folder.
     */
    public static class ExploreData {
        public final List<ExploreItem> topItems = Collections.synchronizedList(new ArrayList<>());
        public final ExploreItem rootItem = new ExploreItem();
    }

    public interface ResultCallback {
        /**
         * Called when task was executed and a result received.
         */
        void onResult(boolean changed);
    }

    /**
     * A single thread means every task submitted through executeOnExecutor(executor) runs alone,
     * one after another in submission order.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);

    public final ExploreData exploreData;
    /**
     * Keys are either a server fileId or a local numeric id turned into a string, and each value
     * lists every item whose fileIds hold that key. indexFile fills it; removeFileId and
     * removeIdFromTag read it to find items to strip.
     */
    public Map<String, List<ExploreItem>> itemsByFileId = Collections.synchronizedMap(new HashMap<>());

    public final String selfiesTag;
    public final String videosTag;
    public final String selfiesDisplayName;
    public final String videosDisplayName;
    public final String deviceTag;
    public final String favoritesTag;
    public final String galleryFolderName;
    /**
     * Folder names from resource arrays. isMediaFolderTag uses the selfie and video lists, and
     * addOnDeviceTags skips creating folders for screenshot names.
     */
    public final List<String> selfieTagNames;
    public final List<String> videoTagNames;
    public final List<String> screenshotTagNames;

    public SyncBroadcastReceiver receiver;

    /**
     * Tasks receive these callbacks when they are created, so a later setter call does not reach a
     * task that already exists.
     */
    public ResultCallback intentCallback;
    public ResultCallback exploreCallback;
    /**
     * Only the two setters and hasPending read or write these flags here; no task clears them.
     */
    public boolean secondPassPending;
    public boolean firstPassPending;
    public boolean dataChanged;

    public ExploreManager(@NonNull Context context) {
        selfiesTag = context.getString(R.string.explore_tag_selfies);
        videosTag = context.getString(R.string.explore_tag_videos);
        selfiesDisplayName = context.getString(R.string.explore_display_name_selfies);
        videosDisplayName = context.getString(R.string.explore_display_name_videos);
        deviceTag = context.getString(R.string.explore_tag_device_tag);
        favoritesTag = context.getString(R.string.explore_tag_favorites);
        galleryFolderName = context.getString(R.string.gallery_folder_name);
        selfieTagNames = Arrays.asList(context.getResources()
                .getStringArray(com.renratro.android.mediabackup.vault.att.R.array.explore_tag_map_selfie));
        videoTagNames = Arrays.asList(context.getResources()
                .getStringArray(com.renratro.android.mediabackup.vault.att.R.array.explore_tag_map_video));
        screenshotTagNames = Arrays.asList(context.getResources()
                .getStringArray(com.renratro.android.mediabackup.vault.att.R.array.explore_tag_map_screenshot));

        // The root item gets the device tag and a synchronized groups list, so addItem and
        // addOnDeviceTags can append device folders to it.
        exploreData = new ExploreData();
        exploreData.rootItem.tagName = deviceTag;
        exploreData.rootItem.displayName = context.getString(R.string.explore_display_name_device_tag);
        exploreData.rootItem.groups = Collections.synchronizedList(new ArrayList<>());
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean hasPending() {
        return firstPassPending || secondPassPending;
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so the order
     * matters; observers get a null argument.
     */
    public void resetChanged() {
        this.dataChanged = false;
        setChanged();
        notifyObservers(null);
    }

    public void setFirstPassPending()  {
        firstPassPending = true;
    }

    public void setSecondPassPending()  {
        secondPassPending = true;
    }

    /**
     * Once the executor is shut down or terminated, the items are silently dropped. Otherwise the
     * task runs after any work already queued.
     */
    public void processExploreItems(@NonNull Context context, @NonNull List<ExploreItem> result) {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            createResultTask(this, context, result).executeOnExecutor(executor);
        }
    }

    public void processTagMap(@NonNull Context context, @NonNull Map<String, Set<String>> tagMap) {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            createTagMapTask(this, context, tagMap).executeOnExecutor(executor);
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only in-process broadcasts reach the receiver. Each
     * call stores a new receiver in the field.
     */
    public void registerReceiver3(@NonNull Context context) {
        receiver = new SyncBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter("com.renratro.android.home.intent.sync.action.NewItemScanned");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        intentFilter.addAction("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged");
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(receiver, intentFilter);
    }


    /**
     * Empties both roots and the index without touching the flags and without notifying observers.
     */
    public void clearAll() {
        exploreData.topItems.clear();
        exploreData.rootItem.groups.clear();
        itemsByFileId.clear();
    }


    public class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the intent is passed to a SyncIntentTask on
            // the manager's executor and all tree changes happen there.
            if (!getExecutor().isShutdown() && !getExecutor().isTerminated()) {
                createIntentTask(ExploreManager.this, context, intent).executeOnExecutor(getExecutor());
            }
        }
    }

    /**
     * Root groups with no file ids are removed through the iterator, which allows removal while
     * iterating.
     */
    public final void pruneEmptyGroups() {
        for (Iterator<ExploreItem> iterator = exploreData.rootItem.groups.iterator(); iterator.hasNext(); ) {
            ExploreItem rootGroup = iterator.next();
            if (!rootGroup.hasFileIds()) {
                logger.d("mLoadExploreItemsResult.deviceTag: remove empty group " + rootGroup);
                iterator.remove();
            }
        }

        // For each top item, its empty subgroups go first. A top item left with neither file ids
        // nor subgroups is then removed, and an ExploreItemRemoved broadcast carries its tagName.
        // Entries in itemsByFileId are left untouched.
        for (Iterator<ExploreItem> iterator = exploreData.topItems.iterator(); iterator.hasNext(); ) {
            ExploreItem topItem = iterator.next();
            if (topItem.hasSubItems()) {
                for (Iterator<ExploreItem> groupIterator = topItem.groups.iterator(); groupIterator.hasNext(); ) {
                    ExploreItem group = groupIterator.next();
                    if (!group.hasFileIds()) {
                        logger.d("TopExploreItems: remove empty group " + group);
                        groupIterator.remove();
                    }
                }
            }

            if (!topItem.hasFileIds() && !topItem.hasSubItems()) {
                logger.d("TopExploreItems: remove empty item " + topItem);
                Context context = (Context) ServiceLocator.getInstance().get("AppContext");
                Intent removeIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ExploreItemRemoved");
                removeIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ExploreTag", topItem.tagName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(removeIntent);
                iterator.remove();
            }
        }
    }

    /**
     * An item may hold a file under its server fileId or under its local numeric id, so both are
     * tried. The second call sits before || so it runs even when the first already returned true.
     */
    public final boolean removeFileFromTag(MediaFile mediaFile, String tagName) {
        boolean result = false;
        if (mediaFile.fileId != null) {
            result = removeIdFromTag(mediaFile.fileId, tagName);
        }

        result = removeIdFromTag(String.valueOf(mediaFile.id), tagName) || result;

        return result;
    }

    /**
     * Searches only the root groups and stops at the first one whose tagName matches. Returns true
     * when that group exists, whether or not it held the id.
     */
    public final boolean removeIdFromTag(String fileId, String tagName) {
        boolean result = false;
        for (int i = 0; i < exploreData.rootItem.groups.size(); i++) {
            ExploreItem rootGroup = exploreData.rootItem.groups.get(i);
            if (rootGroup.tagName.equals(tagName)) {
                // Drops the group from the file's index list, so a later removeFileId for this id
                // no longer visits it.
                List<ExploreItem> existingItems = itemsByFileId.get(fileId);
                if (existingItems != null) {
                    existingItems.remove(rootGroup);
                    itemsByFileId.put(fileId, existingItems);
                }

                rootGroup.removeMediaFile(fileId);
                rootGroup.fileIds.remove(fileId);
                result = true;
                logger.d("Removed [" + fileId + "] from " + rootGroup);
                break;
            }
        }
        return result;
    }

    /**
     * Removes file ids from tags, taking a map of file id to the set of tags to remove it from.
     * The context is only checked for null.
     */
    public static class TagMapTask extends AsyncTask<Void, Void, Boolean> {
        public final ExploreManager mManager;
        public final Map<String, Set<String>> tagMap;
        /**
         * A weak reference keeps the task from holding the context alive. If the context has been
         * collected by the time the task runs, the task changes nothing and returns FALSE.
         */
        public final WeakReference<Context> contextRef;

        public TagMapTask(ExploreManager manager, Context context, Map<String, Set<String>> tagMap) {
            contextRef = new WeakReference<>(context);
            this.tagMap = tagMap;
            mManager = manager;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Context context = contextRef.get();
            // An empty or null map returns FALSE without pruning.
            if (context == null || tagMap == null || tagMap.isEmpty()) {
                return Boolean.FALSE;
            }

            for (Map.Entry<String, Set<String>> entry : tagMap.entrySet()) {
                String fileId = entry.getKey();
                Set<String> tags = entry.getValue();
                for (String tag : tags) {
                    removeIdFromTagOf(mManager, fileId, tag);
                }
            }
            pruneEmpty(mManager);
            return Boolean.TRUE;
        }

        /**
         * AsyncTask runs onPostExecute on the main thread; the prune happens in doInBackground,
         * on the manager's executor.
         */
        @Override
        @CallSuper
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    public static class ExploreResultTask extends AsyncTask<Void, Void, Boolean> {
        public final List<ExploreItem> items;
        public final ExploreManager manager;
        public final WeakReference<Context> contextRef;

        /**
         * Set by filterDisplayableFiles when the database returns no media files for some leaf
         * item. onPostExecute reads it to decide whether to start a FilterSyncTask.
         */
        public boolean noFilesFound;
        public ResultCallback callback;

        public ExploreResultTask(ExploreManager manager, Context context, List<ExploreItem> items, ResultCallback callback) {
            contextRef = new WeakReference<>(context);
            this.items = items;
            this.manager = manager;
            this.callback = callback;
        }

        /**
         * Merges newItem into item in one of two shapes. A leaf (fileIds) copies each available
         * file into the target. A group item matches subgroups by tagName, recurses into matches
         * and appends and indexes the ones with no match.
         */
        public final boolean mergeItem(ExploreItem newItem, ExploreItem item) {
            boolean changed = false;
            if (newItem.hasFileIds()) {
                for (String fileId : newItem.fileIds) {
                    MediaFile mediaFile = newItem.getMediaFile(fileId);
                    if (!AppUtils.isFileAvailable(mediaFile) || item.fileIds == null) {
                        logger.d("OnExploreApiResultAsyncTask mediaFile is not displayable for new explore item: " + newItem.tagName + " : " + mediaFile);
                        continue;
                    }

                    // When the target already holds the same file under its local numeric id, that
                    // entry is swapped for the server fileId so the file appears once. Example:
                    // the target has ["42"] and the new id "abc" has mediaFile.id 42; the target
                    // ends with ["abc"], with the media file under "abc".
                    String idAsString = String.valueOf(mediaFile.id);
                    if (item.fileIds.contains(idAsString)) {
                        // replace id with fileId that is used to display item
                        item.fileIds.remove(idAsString);
                        item.removeMediaFile(idAsString);
                    }
                    if (!item.fileIds.contains(fileId)) {
                        item.fileIds.add(fileId);
                    }
                    item.setMediaFile(fileId, mediaFile);
                    indexFileInto(manager, fileId, item);

                    logger.d("OnExploreApiResultAsyncTask: added " + fileId + " to existing group: " + item.tagName);
                    changed = true;
                }
            } else if (newItem.hasSubItems()) {
                for (int i = 0; i < newItem.groups.size(); i++) {
                    ExploreItem newItemGroup = newItem.groups.get(i);
                    boolean foundMatched = false;
                    for (int j = 0; j < item.groups.size(); j++) {
                        ExploreItem existingItemGroup = item.groups.get(j);
                        if (newItemGroup.tagName.equals(existingItemGroup.tagName)) {
                            // This works out to changed = changed || merge result. Every matching
                            // existing group is merged, not only the first.
                            if (mergeItem(newItemGroup, existingItemGroup) || changed) {
                                changed = true;
                            } else {
                                changed = false;
                            }
                            foundMatched = true;
                        }
                    }

                    if (!foundMatched) {
                        getLogger().d("Adding new tag group to " + item.tagName + ": " + newItemGroup.tagName);
                        item.groups.add(newItemGroup);
                        indexItemOf(manager, newItemGroup);
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context == null || items == null || items.isEmpty()) {
                return Boolean.FALSE;
            }

            // First each incoming item is trimmed to files the database can show. It is then
            // merged into any top item with the same tag, and into the root when its tag is the
            // device tag.
            for (ExploreItem item : items) {
                filterDisplayableFiles(context, item);
                boolean foundMatches = false;
                for (int i = 0; i < getExploreDataOf(manager).topItems.size(); i++) {
                    ExploreItem existingTopItem = getExploreDataOf(manager).topItems.get(i);
                    if (existingTopItem.tagName.equals(item.tagName))
                        if (mergeItem(item, existingTopItem) || foundMatches) {
                            foundMatches = true;
                        }
                }
                if (item.tagName.equals(getExploreDataOf(manager).rootItem.tagName))
                    if (mergeItem(item, getExploreDataOf(manager).rootItem) || foundMatches) {
                        foundMatches = true;
                    }
                // foundMatches is true only when some mergeItem call returned true. When none did,
                // addItem routes the item by its tag.
                if (!foundMatches) {
                    getLogger().d("Adding new explore item: " + item.tagName);
                    manager.addItem(item);
                }
            }

            // if we added any selfies or videos tags, group them into top items
            for (ListIterator<ExploreItem> iterator = getExploreDataOf(manager).rootItem.groups.listIterator(); iterator.hasNext(); ) {
                ExploreItem item = iterator.next();
                if (manager.isMediaFolderTag(item.tagName)) {
                    manager.mergeTopItem(item.tagName, item, null);
                    iterator.remove();
                }
            }

            pruneEmpty(manager);
            return Boolean.TRUE;
        }

        @Override
        @CallSuper
        public void onPostExecute(Boolean result) {
            // Runs on the main thread. FilterSyncTask is started on
            // AsyncTask.THREAD_POOL_EXECUTOR, not on the manager's executor. It starts only if a
            // leaf had no database files, no SyncWorker is running, account file records were
            // fetched, setup is done and the manager's executor is still alive.
            super.onPostExecute(result);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            if (noFilesFound
                    && !SyncWorker.isRunning()
                    && (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(context)
                    && (Boolean) DeviceSetting.SetupCompleted.getValue(context)
                        && !getExecutorOf(manager).isShutdown() && !getExecutorOf(manager).isTerminated()) {
                logger.d("OnExploreApiResultAsyncTask Calling filter API for potential new fileIds from the server");
                new FilterSyncTask(context).executeOnExecutor(THREAD_POOL_EXECUTOR);
            }

            // result is TRUE after a full merge and FALSE when the task exited early.
            if (callback != null)
                callback.onResult(result);
        }

        /**
         * Keeps a leaf id only if some database MediaFile has that exact fileId and is available,
         * and attaches that file to the item. Other ids are removed through the iterator. Group
         * items recurse into each subgroup.
         */
        public final void filterDisplayableFiles(Context context, ExploreItem item) {
            if (item.hasFileIds()) {
                List<MediaFile> mediaFiles = ExploreDatabase.getInstance(context).getMediaFiles(item);
                Iterator<String> fileIdIterator = item.fileIds.iterator();
                // An empty query result marks noFilesFound, and every id of this item is then
                // removed by the loop below.
                if (mediaFiles.isEmpty()) {
                    noFilesFound = true;
                }
                while (fileIdIterator.hasNext()) {
                    String fileId = fileIdIterator.next();
                    boolean fileMapped = false;
                    for (MediaFile mediaFile : mediaFiles) {
                        if (fileId.equals(mediaFile.fileId) && AppUtils.isFileAvailable(mediaFile)) {
                            fileMapped = true;
                            item.setMediaFile(mediaFile.fileId, mediaFile);
                            break;
                        }
                    }
                    if (!fileMapped) {
                        getLogger().d("Removing unDisplayable file id from " + item + " : " + fileId);
                        fileIdIterator.remove();
                    }
                }
            } else if (item.hasSubItems()) {
                for (ExploreItem subItem : item.groups) {
                    filterDisplayableFiles(context, subItem);
                }
            }
        }
    }

    public static class SyncIntentTask extends AsyncTask<Void, Void, Boolean> {
        public final WeakReference<Context> contextRef;
        public final Intent intent;
        public final ExploreManager manager;
        public ResultCallback callback;

        public SyncIntentTask(ExploreManager manager, Context context, Intent intent, ResultCallback callback) {
            contextRef = new WeakReference<>(context);
            this.intent = intent;
            this.manager = manager;
            this.callback = callback;
        }

        /**
         * Reads the files from the intent in one of two shapes. If the boolean extra is true, it
         * reads a parcelable list; otherwise it reads a single parcelable, which may add null. A
         * ClassCastException leaves whatever was collected so far, and an empty result returns
         * FALSE.
         */
        @Override
        @SuppressLint("WrongThread")
        public Boolean doInBackground(Void... voids) {
            List<MediaFile> mediaFiles = new ArrayList<>();
            boolean changed = false;

            try {
                if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                    final ArrayList<MediaFile> files = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                    if (files != null)
                        mediaFiles.addAll(files);
                } else {
                    mediaFiles.add(intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
                }
            } catch (ClassCastException e) {
            }

            Context context = contextRef.get();
            if (context == null || mediaFiles.isEmpty()) {
                return Boolean.FALSE;
            }

            // Files whose fileId already has database items are re-merged through those items, and
            // a thumbnail is fetched for any that is not on the device. All other files, including
            // those without a fileId, go through addOnDeviceTags.
            if ("com.renratro.android.home.intent.sync.action.NewItemScanned".equals(intent.getAction())) {
                List<ExploreItem> updatedItems = new ArrayList<>(mediaFiles.size());
                List<MediaFile> newFiles = new ArrayList<>(mediaFiles.size());
                if (mediaFiles.isEmpty()) {
                    return Boolean.FALSE;
                }

                for (MediaFile mediaFile : mediaFiles) {
                    // Null entries, possible from the single-item path, are skipped here.
                    if (mediaFile == null) {
                        continue;
                    }

                    if (mediaFile.fileId != null) {
                        List<ExploreItem> items = ExploreDatabase.getInstance(context).getItemsForFile(mediaFile.fileId);
                        if (items.size() > 0) {
                            updatedItems.addAll(items);
                            if (!mediaFile.isOnDevice()) {
                                ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
                            }
                            continue;
                        }

                        newFiles.add(mediaFile);
                    } else {
                        newFiles.add(mediaFile);
                    }
                }

                boolean executedResultTask = false;
                if (!updatedItems.isEmpty()
                        && !getExecutorOf(manager).isShutdown() && !getExecutorOf(manager).isTerminated()) {
                    getLogger().d("NewItemScanned: firing getOnExploreApiResultAsyncTask for updatedItems: " + updatedItems.size());
                    // The result task goes onto the same one-thread executor, so it starts only
                    // after this task returns.
                    manager.createResultTask(manager, context, updatedItems).executeOnExecutor(getExecutorOf(manager));
                    executedResultTask = true;
                }

                // addOnDeviceTags returns true, so this branch always ends with changed set to
                // true.
                if (manager.addOnDeviceTags(newFiles) || executedResultTask) {
                    changed = true;
                }
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeleted".equals(intent.getAction())) {
                for (MediaFile file : mediaFiles) {
                    // removeFile is placed before || so every file is removed even after changed
                    // becomes true.
                    changed = removeFile(manager, file) || changed;
                }
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice".equals(intent.getAction())) {
                for (MediaFile file : mediaFiles) {
                    List<MediaFile> singleFile = new ArrayList<>(1);
                    singleFile.add(file);
                    // Files still on the cloud stay in the tree: addOnDeviceTags refreshes their
                    // media and, for selfie or video folders, merges them into the combined top
                    // item. It does not create device folders for files that are not on the
                    // device.
                    if (file.isOnCloud()) {
                        changed = manager.addOnDeviceTags(singleFile);
                    } else {
                        changed = removeFile(manager, file) || changed;
                    }
                }
            } else if ("com.renratro.android.home.intent.sync.action.SyncItemUpdated".equals(intent.getAction())) {
                changed = manager.addOnDeviceTags(mediaFiles);
            } else if ("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged".equals(intent.getAction())) {
                // Without the extra, nothing changes and only pruning runs. The removal branch
                // prunes and returns early, while the add branch falls through to the shared prune
                // below.
                if (intent.hasExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag")) {
                    boolean isFavorites = intent.getBooleanExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", false);

                    if (!isFavorites) {
                        for (MediaFile mediaFile : mediaFiles) {
                            // Uses the same string resource that set favoritesTag, so it matches
                            // the favorites root group.
                            changed = removeFileFromTagOf(manager, mediaFile, context.getString(R.string.explore_tag_favorites)) || changed;
                        }
                        pruneEmpty(manager);
                        return changed;
                    } else {
                        changed = addFavoriteFiles(manager, mediaFiles);
                    }
                }
            }

            pruneEmpty(manager);
            return changed;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            if (callback != null)
                callback.onResult(result);
        }
    }

    // Helpers

    public void addItem(@NonNull ExploreItem item) {
        // The device tag contributes its groups to the root and is ignored when it has none.
        // Selfie or video folder names fold into the combined top item, which is indexed instead
        // of the incoming item. Any other tag becomes a new top item, and indexing afterward lets
        // removeFileId find the new files.
        if (getDeviceTag().equals(item.tagName)) {
            if (!item.hasSubItems()) {
                return;
            }
            exploreData.rootItem.groups.addAll(item.groups);
        } else if (isMediaFolderTag(item.tagName)) {
            item = mergeTopItem(item.tagName, item, null);
        } else {
            exploreData.topItems.add(item);
        }

        indexItem(item);
    }

    /**
     * For each file, the name of the parent folder in its path decides where it goes. Example: a
     * path ending "/Camera/IMG.jpg" gives parentName "Camera", which is added to the root group
     * "Camera" or creates that group. The method returns true on every path.
     */
    public boolean addOnDeviceTags(@NonNull List<MediaFile> files) {
        for (int i = 0; i < files.size(); i++) {
            MediaFile mediaFile = files.get(i);
            File file = new File(mediaFile.path);
            File parent = file.getParentFile();
            String parentName = parent.getName();

            String idAsString = String.valueOf(mediaFile.id);
            // refresh the media file on items already indexed by its fileId
            if (mediaFile.fileId != null && itemsByFileId.containsKey(mediaFile.fileId)) {
                List<ExploreItem> items = Objects.requireNonNull(itemsByFileId.get(mediaFile.fileId));
                for (ExploreItem item : items) {
                    if (item.hasFileIds() && item.fileIds.contains(mediaFile.fileId)) {
                        item.setMediaFile(mediaFile.fileId, mediaFile);
                    }
                }
            }

            // Files in a video/selfie folder go into the combined top item, that's all we need to do here
            if (isMediaFolderTag(parentName)) {
                // put into videos or selfies tag
                String tag = videoTagNames.contains(parentName) ? videosTag : selfiesTag;
                mergeTopItem(tag, null, mediaFile);
                continue;
            }
            if (mediaFile.isOnDevice()) {
                // If the first item indexed under the local id is a folder with a different name,
                // the file has moved. removeFileId then strips that id from every indexed item and
                // drops its index entry before the loop below re-adds it.
                if (itemsByFileId.containsKey(idAsString)
                        && !Objects.requireNonNull(itemsByFileId.get(idAsString)).isEmpty()) {
                    ExploreItem item = Objects.requireNonNull(itemsByFileId.get(idAsString)).get(0);
                    if (item.hasFileIds() && item.fileIds.contains(idAsString)) {
                        if (!parentName.equals(item.tagName)) {
                            // Item is in a folder that is renamed/moved, so remove item file Id from the old folder.
                            logger.d("addOnDeviceTags: Removed renamed/moved file from folder :" + item + " for : [" + mediaFile.id + "] : " + mediaFile.fileId);
                            removeFileId(idAsString);
                        }
                    }
                }
                boolean existingFolderUpdated = false;
                for (int j = 0; j < exploreData.rootItem.groups.size(); j++) {
                    ExploreItem deviceItem = exploreData.rootItem.groups.get(j);
                    // Item in existing folder - add file to folder
                    if (parentName.equals(deviceItem.tagName)) {
                        // If the folder already holds the file under its server fileId, nothing is
                        // added. Otherwise the local id is added once and indexed, and its media
                        // file is refreshed on each call.
                        if (mediaFile.fileId == null || !deviceItem.fileIds.contains(mediaFile.fileId)) {
                            if (!deviceItem.fileIds.contains(idAsString)) {
                                deviceItem.fileIds.add(idAsString);
                                indexFile(idAsString, deviceItem);
                                logger.d("addOnDeviceTags: Added new file to folder :" + parentName + " for: [" + mediaFile.id + "] : " + mediaFile.fileId);
                            }
                            deviceItem.setMediaFile(idAsString, mediaFile);
                        }
                        existingFolderUpdated = true;
                        break;
                    }
                }
                if (existingFolderUpdated) {
                    continue;
                }
            }

            // No folder for the gallery folder, screenshots or files not on the device.
            if (parentName.equals(galleryFolderName)
                    || screenshotTagNames.contains(parentName)
                    || !mediaFile.isOnDevice()) {
                continue;
            }

            // Create a new folder
            ExploreItem newItem = new ExploreItem();
            newItem.tagName = parentName;
            newItem.displayName = parentName;
            newItem.fileIds = new ArrayList<>();
            newItem.fileIds.add(idAsString);
            newItem.setMediaFile(idAsString, mediaFile);
            exploreData.rootItem.groups.add(newItem);
            indexFile(idAsString, newItem);
            logger.d("addOnDeviceTags: Added new folder: " + parentName + " : " + idAsString);
        }
        return true;
    }

    /**
     * Works like addOnDeviceTags but targets the first root group tagged as favorites. A file is
     * added to an existing group only if OfflineFavoriteStore or SyncedFileTracker reports its id.
     * When no such group exists, a new one is created holding the file, without consulting those
     * checks. The method returns true on every path.
     */
    public final boolean addFavoriteFileIds(@NonNull List<MediaFile> files) {
        for (int i = 0; i < files.size(); i++) {
            MediaFile mediaFile = files.get(i);
            String idAsString = String.valueOf(mediaFile.id);
            if (mediaFile.fileId != null && itemsByFileId.containsKey(mediaFile.fileId)) {
                List<ExploreItem> items = Objects.requireNonNull(itemsByFileId.get(mediaFile.fileId));
                for (ExploreItem item : items) {
                    if (item.hasFileIds() && item.fileIds.contains(mediaFile.fileId)) {
                        item.setMediaFile(mediaFile.fileId, mediaFile);
                    }
                }
            }
            boolean existingFavoritesUpdated = false;
            for (int j = 0; j < exploreData.rootItem.groups.size(); j++) {
                ExploreItem favoriteItem = exploreData.rootItem.groups.get(j);
                // Item in Favorites folder - add file to Favorites folder
                if (favoritesTag.equals(favoriteItem.tagName)) {
                    if (OfflineFavoriteStore.getInstance().isFavorite(mediaFile.id)
                            || SyncedFileTracker.getInstance().isSynced(mediaFile.id)) {
                        if (mediaFile.fileId == null || !favoriteItem.fileIds.contains(mediaFile.fileId)) {
                            if (!favoriteItem.fileIds.contains(idAsString)) {
                                favoriteItem.fileIds.add(idAsString);
                                indexFile(idAsString, favoriteItem);
                                logger.d("addOnDeviceTags: Added new file to folder : Favorites for: [" + mediaFile.id + "] : " + mediaFile.fileId);
                            }
                            favoriteItem.setMediaFile(idAsString, mediaFile);
                        }
                    }
                    existingFavoritesUpdated = true;
                    break;
                }
            }
            if (existingFavoritesUpdated) {
                continue;
            }

            ExploreItem newItem = new ExploreItem();
            newItem.tagName = favoritesTag;
            newItem.displayName = favoritesTag;
            newItem.fileIds = new ArrayList<>();
            newItem.fileIds.add(idAsString);
            newItem.setMediaFile(idAsString, mediaFile);
            exploreData.rootItem.groups.add(newItem);
            indexFile(idAsString, newItem);
            logger.d("addOnDeviceTags: Added new folder: Favorites : " + idAsString);
        }
        return true;
    }

    /**
     * Strips both the server fileId, when present, and the local numeric id, since the file may be
     * held under either; true if either removal found something.
     */
    public final boolean removeMediaFile(MediaFile mediaFile) {
        boolean result = false;
        if (mediaFile.fileId != null) {
            result = removeFileId(mediaFile.fileId);
        }
        result = removeFileId(String.valueOf(mediaFile.id)) || result;
        return result;
    }

    public final boolean removeFileId(String fileId) {
        // The index entry is removed before the items are stripped, so only items indexed under
        // this exact id are visited.
        List<ExploreItem> items = itemsByFileId.remove(fileId);
        boolean result = false;
        if (items != null && !items.isEmpty()) {
            for (ExploreItem item : items) {
                // Once result is true it stays true; it becomes true for the first item that held
                // either the media file or the id.
                boolean removeResult = item.removeMediaFile(fileId) != null || result;
                result = item.fileIds.remove(fileId) || removeResult;

                if (result) {
                    logger.d("Deleted [" + fileId + "] from " + item);
                }
            }
        }
        return result;
    }

    public void setExploreCallback(ResultCallback callback) {
        exploreCallback = callback;
    }

    public void setIntentCallback(ResultCallback callback) {
        intentCallback = callback;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * @see ExploreResultTask
     */
    public ExploreResultTask createResultTask(ExploreManager manager,
                                              Context context,
                                              List<ExploreItem> result) {
        // Captures the current exploreCallback, which the task later calls from onPostExecute.
        return new ExploreResultTask(manager, context, result, exploreCallback);
    }

    /**
     * @see SyncIntentTask
     */
    public SyncIntentTask createIntentTask(ExploreManager manager,
                                           Context context, Intent intent) {
        return new SyncIntentTask(manager, context, intent, intentCallback);
    }

    /**
     * @see TagMapTask
     */
    public TagMapTask createTagMapTask(ExploreManager manager,
                                       Context context, Map<String, Set<String>> tagMap) {
        return new TagMapTask(manager, context, tagMap);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ExploreData getExploreData() {
        return exploreData;
    }

    public String getDeviceTag() {
        return deviceTag;
    }

    // Merges a selfie or video folder into the combined top item

    @NonNull
    public ExploreItem mergeTopItem(String tagName, @Nullable ExploreItem groupItem, @Nullable MediaFile mediaFile) {
        // Any name not in videoTagNames maps to the selfies combined item. The first top item
        // carrying the combined tag is reused; otherwise a new one is created and appended to
        // topItems.
        String combinedTagName = videoTagNames.contains(tagName) ? videosTag : selfiesTag;

        // Select existing top bar item for merging
        ExploreItem selected = null;

        for (ExploreItem exploreItem : exploreData.topItems) {
            if (combinedTagName.equals(exploreItem.tagName)) {
                selected = exploreItem;
                logger.d("getTopItemAndMergeVideosOrSelfies using existing top item " + selected.tagName + " for merging with tag: " + tagName);
                break;
            }
        }

        if (selected == null) {
            selected = new ExploreItem();
            selected.tagName = combinedTagName;
            selected.displayName = videoTagNames.contains(combinedTagName) ? videosDisplayName : selfiesDisplayName;
            selected.fileIds = new ArrayList<>(1);
            exploreData.topItems.add(selected);
            logger.d("getTopItemAndMergeVideosOrSelfies no top item for tagName " + tagName + " yet. creating one and adding to top bottom for tagName: " + selected);
        }

        // Copies each available file of the group that the combined item lacks. It then drops the
        // same file's local numeric id so the file is listed once. Example: the combined item
        // holds "42" and the group adds "abc" for mediaFile.id 42; only "abc" remains.
        if (groupItem != null) {
            // Ensure we display correct translated tag name
            String videoDisplayTag = videosTag.equals(groupItem.tagName) ? groupItem.tagName : videosDisplayName;
            String selfiesDisplayTag = selfiesTag.equals(groupItem.tagName) ? groupItem.tagName : selfiesDisplayName;
            selected.displayName = videoTagNames.contains(combinedTagName) ? videoDisplayTag : selfiesDisplayTag;
            for (String fileId : groupItem.fileIds) {
                MediaFile mediaFileFromGroup = groupItem.getMediaFile(fileId);
                if (!selected.fileIds.contains(fileId) && AppUtils.isFileAvailable(mediaFileFromGroup)) {
                    selected.fileIds.add(fileId);
                    selected.setMediaFile(fileId, mediaFileFromGroup);
                    String idAsString = String.valueOf(mediaFileFromGroup.id);
                    selected.fileIds.remove(idAsString);
                    selected.removeMediaFile(idAsString);
                    logger.d("getTopItemAndMergeVideosOrSelfies Added fileId [" + fileId + "] from  " + selected.tagName);
                    indexFile(fileId, selected);
                }
            }
        }
        // A single file is added under its local id unless its server fileId is already present.
        // Its media file is refreshed even when the id was already there.
        if (mediaFile != null && (mediaFile.fileId == null || !selected.fileIds.contains(mediaFile.fileId))) {
            String idAsString = String.valueOf(mediaFile.id);
            if (!selected.fileIds.contains(idAsString)) {
                selected.fileIds.add(idAsString);
                indexFile(idAsString, selected);
                logger.d("getTopItemAndMergeVideosOrSelfies Added file in " + selected.tagName + ": [" + mediaFile.id + "] : " + mediaFile.fileId);
            }
            selected.setMediaFile(idAsString, mediaFile);
        }
        return selected;
    }

    /**
     * Leaf and group shapes are exclusive here: an item with file ids has its groups ignored.
     * Group items recurse to their leaves.
     */
    public final void indexItem(ExploreItem item) {
        if (item.hasFileIds()) {
            for (String fileId : item.fileIds) {
                indexFile(fileId, item);
            }
        } else if (item.hasSubItems()) {
            for (ExploreItem subItem : item.groups) {
                indexItem(subItem);
            }
        }
    }

    /**
     * The list is created with capacity 1 on first sight of an id. The contains check keeps one
     * entry per item, so reindexing the same item is harmless.
     */
    public final void indexFile(String fileId, ExploreItem item) {
        if (!itemsByFileId.containsKey(fileId)) {
            itemsByFileId.put(fileId, new ArrayList<>(1));
        }
        List<ExploreItem> list = Objects.requireNonNull(itemsByFileId.get(fileId));
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * These static helpers forward to instance members, so the static nested task classes can
     * reach them through the manager they hold.
     */
    public static ExploreManager.ExploreData getExploreDataOf(ExploreManager manager) {
        return manager.exploreData;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static ExecutorService getExecutorOf(ExploreManager manager) {
        return manager.executor;
    }

    public static void pruneEmpty(ExploreManager manager) {
        manager.pruneEmptyGroups();
    }

    public static boolean removeFile(ExploreManager manager, MediaFile fileDto) {
        return manager.removeMediaFile(fileDto);
    }

    public static boolean removeIdFromTagOf(ExploreManager manager, String fileId, String tagName) {
        return manager.removeIdFromTag(fileId, tagName);
    }

    public static boolean removeFileFromTagOf(ExploreManager manager, MediaFile mediaFile, String tagName) {
        return manager.removeFileFromTag(mediaFile, tagName);
    }

    public static boolean addFavoriteFiles(ExploreManager manager, List<MediaFile> files) {
        return manager.addFavoriteFileIds(files);
    }

    public static void indexFileInto(ExploreManager manager, String fileId, ExploreItem newItemGroup) {
        manager.indexFile(fileId, newItemGroup);
    }

    public static void indexItemOf(ExploreManager manager, ExploreItem newItemGroup) {
        manager.indexItem(newItemGroup);
    }

    /**
     * Used by addItem, addOnDeviceTags and ExploreResultTask to decide when a tag belongs in a
     * combined selfie or video top item instead of a device folder.
     */
    public boolean isMediaFolderTag(String tagName) {
        return selfieTagNames.contains(tagName) || videoTagNames.contains(tagName);
    }
}
