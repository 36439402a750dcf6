package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.ExploreItemsResponse;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Main class responsible for Explore Sync and Data Preparation.
 *
 * Explore Sync has two steps
 *
 * 1. loadFromDatabase
 * 2. fetchFromServer
 *
 */

public class ExploreSync {
    /**
     * Sync methods are static and synchronized on the class, so a fetch and a database load never
     * overlap.
     */
    public static final Logger logger = LoggerFactory.getLogger(ExploreSync.class);

    /**
     * Works in place, so the list must support Iterator.remove. Top-level items with an empty tag
     * name are removed, and empty-named sub groups are removed from the items that remain.
     */
    public static void removeEmptyItems(List<ExploreItem> exploreItems) {
        Iterator<ExploreItem> itemIterator = exploreItems.iterator();

        // Remove empty items (filter out invalid items)
        while (itemIterator.hasNext()) {
            ExploreItem item = itemIterator.next();

            if (item.tagName.isEmpty()) {
                itemIterator.remove();
            }
            if (item.hasSubItems()) { // find subgroups, if any
                item.groups.removeIf(ExploreSync::isTagEmpty);
            }
        }
    }

    /**
     * Reads only the first top-level item named as the device tag, then breaks. The result maps
     * each stored device tag to the file ids the server no longer lists under it. For example, if
     * the server lists file f under A and B and storage has f under A and C, the result is C ->
     * {f}.
     */
    public static Map<String, Set<String>> buildFileToTagsMap(Context ctx, List<ExploreItem> exploreItems){
        Map<String, Set<String>> removalMap = new HashMap<>();

        for(ExploreItem item : exploreItems) {
            if(!item.tagName.equals(ctx.getString(R.string.explore_tag_device_tag)))
                continue;

            for(ExploreItem subGroup: item.groups) {
                for (String fileId : subGroup.fileIds){
                    if(subGroup.tagName.isEmpty()) {
                        // An empty-named sub group marks the file as untagged. It resets the
                        // file's set, so every stored device tag counts for removal, along with
                        // tags collected earlier in this response.
                        removalMap.put(fileId, new HashSet<>());
                    } else {
                        Set<String> tagsForFile = removalMap.get(fileId);
                        if(tagsForFile == null)
                            tagsForFile = new HashSet<>();
                        tagsForFile.add(subGroup.tagName);
                        removalMap.put(fileId, tagsForFile);
                    }
                }
            }
            break;
        }

        Map<String, Set<String>> tagsToRemovalFiles = new HashMap<>();
        for(Map.Entry<String, Set<String>> singleEntry: removalMap.entrySet()) {

            String fileId = singleEntry.getKey();
            Set<String> retainTagsForFile = singleEntry.getValue();

            for(String previousTag: ExploreDatabase.getInstance(ctx).getTagNamesInDeviceGroup(fileId)) {
                if(retainTagsForFile.contains(previousTag))
                    continue;

                Set<String> removalSet = tagsToRemovalFiles.get(previousTag);
                if(removalSet == null) {
                    removalSet = new HashSet<>();
                }
                removalSet.add(fileId);
                tagsToRemovalFiles.put(previousTag, removalSet);
            }
        }

        return tagsToRemovalFiles;
    }

    public static boolean isTagEmpty(ExploreItem item) {
        return item.tagName.isEmpty();
    }

    public static boolean hasNoMediaFiles(ExploreItem item){
        return item.getMediaFiles().isEmpty();
    }

    /**
     * Requests and loads explore items from server. This will lead to updates in the manager
     *
     * Processing on Server Items:
     * 1. Remove/Delete empty and invalid items
     * 2. Save to Explore Table
     *  a. For same key we append
     */
    @WorkerThread
    public static synchronized void fetchFromServer(Context context) {
        // Pages by last-modified date until an empty page arrives. The finally block processes
        // whatever was gathered, whether the fetch succeeded or failed, unless the sync was
        // aborted.
        logger.d("Fetching Explore Items from Server.");
        final ExploreManager manager = ExploreManager.getInstance();
        manager.setDataChanged(true);

        List<ExploreItem> exploreData = new ArrayList<>();
        Map<String, Set<String>> tagRemovals = new HashMap<>();
        boolean fetchFailed = false;

        try {
            VaultApiClient vaultApi = new VaultApiClient(context);
            boolean hasMoreData;
            int limit = (Integer) UISetting.ExploreApiBatchSize.getValue(context);
            long fetchId = (Long) UISetting.LastModifiedDateExploreServer.getValue(context);

            do {
                if (context == null) {
                    return;
                }

                ExploreItemsResponse response = vaultApi.getExploreItems(fetchId, limit);

                // Checked after the request, so an abort during the call skips saving this page.
                if (SyncState.getInstance().isAborted()){
                    throw new SyncCancelledException("Explore Sync Cancelled due to App Reset");
                }

                // A null response, null groups or an empty page all end the loop.
                hasMoreData = (response != null && response.groups != null && !response.groups.isEmpty());

                if (hasMoreData) {
                    // record the end date every emission
                    fetchId = response.lastModifiedDate;
                    // Built before removeEmptyItems, because that call discards the empty-named
                    // sub groups that mark a file as untagged.
                    Map<String, Set<String>> removeTagFileMap = buildFileToTagsMap(context, response.groups);
                    removeEmptyItems(response.groups);

                    // save explore items to the database first
                    ExploreDatabase exploreDatabase = ExploreDatabase.getInstance(context);
                    exploreDatabase.saveItems(response.groups);

                    exploreData.addAll(response.groups);

                    for(Map.Entry<String, Set<String>> singleEntry: removeTagFileMap.entrySet()) {
                        String tagName = singleEntry.getKey();
                        Set<String> fileIdsToRemoveFromTag = singleEntry.getValue();

                        // Each tag's removal runs in its own transaction, after the page is saved.
                        ExploreDatabase.getInstance(context).removeFilesFromTag(tagName, new ArrayList<>(fileIdsToRemoveFromTag));

                        for(String fileId: fileIdsToRemoveFromTag) { // update map with removed tag entries
                            // Turned back into file -> removed tags, accumulated across all pages.
                            Set<String> removedTags = tagRemovals.get(fileId);
                            if (removedTags == null) {
                                removedTags = new HashSet<>();
                            }
                            removedTags.add(tagName);
                            tagRemovals.put(fileId, removedTags);
                        }
                    }
                    // Saved once this page and its tag removals are in the database. If saving
                    // throws, the next run fetches this page again.
                    UISetting.LastModifiedDateExploreServer.setValue(context, fetchId);
                }

            } while (hasMoreData);
            logger.d("Explore Items Fetched.");
        } catch (Exception e) {
            logger.e("Error while fetching explore data", e);
            // Items already gathered are still processed in the finally block.
            fetchFailed = true;
        } finally {
            if (SyncState.getInstance().isAborted()) {
                logger.f("Explore Sync Cancelled due to App Reset");
            } else {
                if (context != null && !exploreData.isEmpty()) { // ensure we have items to process
                    manager.processExploreItems(context, exploreData);
                }

                if (context != null && !tagRemovals.isEmpty()){
                    manager.processTagMap(context, tagRemovals);
                }

                // a failed fetch does not mark the second pass as pending
                if (!fetchFailed) {
                    // Only set when every page was fetched without an exception.
                    manager.setSecondPassPending();
                    logger.d("Explore Server Items Loaded.");
                }
                // Runs on every non-aborted finish, including after a failed fetch.
                SyncedFileTracker.getInstance().loadSyncedFiles();
            }
        }
    }

    /**
     * Requests and loads explore items from Database. This will lead to updates in the manager
     *
     * Skips explore items that have no MediaFiles and no sub items
     *
    */
    @WorkerThread
    public static synchronized void loadFromDatabase(Context context) {

        // Exceptions, including an abort, are logged and swallowed. In that case
        // setFirstPassPending is skipped.
        logger.d("Starting to load Explore Items from Database.");
        try {
            final ExploreManager manager = ExploreManager.getInstance();
            manager.setDataChanged(true);
            ExploreDatabase exploreDatabase = ExploreDatabase.getInstance(context);
            List<ExploreItem> exploreItems = exploreDatabase.getAllItemsGrouped();

            // process items before adding to the manager
            for (ExploreItem item: exploreItems) {
                if (SyncState.getInstance().isAborted()){
                    throw new SyncCancelledException("Explore Sync Cancelled due to App Reset");
                }

                // filter out items with no files
                if (item.hasSubItems()) {
                    // Sub groups are filtered before the parent check below, so that check sees
                    // only sub groups with media.
                    item.groups.removeIf(ExploreSync::hasNoMediaFiles);
                }
                // add the explore item if the tag has files attached or it is a file group with a subgroup
                if (!item.getMediaFiles().isEmpty() || item.hasSubItems()) {
                    manager.addItem(item);
                }
            }

            // merge top level media folder tags and remove them from the top level list
            List<ExploreItem> topLevelTags = manager.getExploreData().topItems;
            // This is the manager's own list, so Iterator.remove edits the manager data in place
            // while moving media folder tags into merged entries.
            Iterator<ExploreItem> topLevelTagsIterator = topLevelTags.iterator();

            while (topLevelTagsIterator.hasNext()) {
                ExploreItem topTag = topLevelTagsIterator.next();
                if (manager.isMediaFolderTag(topTag.tagName)) {
                    manager.mergeTopItem(topTag.tagName, topTag, null);
                    topLevelTagsIterator.remove();
                }
            }

            // Add all available device media to device tags
            List<MediaType> mediaTypes = new ArrayList<>(2);
            // Only photos and videos are added to the device tags.
            mediaTypes.add(MediaType.Photo);
            mediaTypes.add(MediaType.Video);
            manager.addOnDeviceTags(new MediaFileQuery(context).queryAvailableFilesByType(mediaTypes));

            manager.setFirstPassPending();
            logger.d("Explore Items Loaded from Database.");
        } catch (Exception e) {
            logger.e("Not able to load explore items", e);
        }
    }
}
