/*
 * Records favorite changes for a media item and pushes tag sets for files to the vault API from a
 * background work request. A run with an encoded item applies the favorite change locally (the
 * explore tag table or the offline favorite store, plus the sync record and a local broadcast),
 * then, if the network is up and the item has a file id, sends that one file's tags. A run without
 * an item instead gathers files from a media query plus the offline favorites and sends their tags
 * in batches of 500. Tag sets come from the favorite state, the file's folder or device group, and
 * a selfie check. A record's operation is set back to None only after the API call returns.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.obfuscated.HttpHeader;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaLocationUtils;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.ExploreDatabase;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.OfflineFavoriteStore;
import com.renratro.android.obfuscated.SyncedFileTracker;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked"})
public class ExploreTagUpdateWorker extends AbstractWorker {
    // Input key for the JSON-encoded MediaFile; if it is absent, no item decodes and the run takes
    // the sync-completed flow.
    private static final String SERVICE_EXTRA_PARCELABLE_SYNC_ITEM = "com.renratro.android.mediabackup.vault.service.extra.ParcelableSyncItem";
    private static final String IS_ADDED_TO_FAVORITE_TAG = "com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag";

    public final String favoriteTagName;
    public final String selfieTagName;
    // getFileTags compares this with a parent directory path plus a trailing "/", so it only
    // matches if it ends in "/".
    public final String backupFolderPath;
    public final String galleryFolderName;

    @SuppressWarnings({"unused", "WeakerAccess"})
    public ExploreTagUpdateWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        favoriteTagName = appContext.getString(R.string.explore_tag_favorites);
        galleryFolderName = appContext.getString(R.string.gallery_folder_name);
        selfieTagName = appContext.getString(R.string.selfie_tag_name);
        backupFolderPath = new MediaDownloader(appContext).getSessionId();
    }

    @NonNull
    @Override
    public Result doWork() {
        // Null when the input has no item string, because Gson returns null for null JSON; that
        // routes the run to SYNC_COMPLETED.
        MediaFile mediaFile = getInputMediaFile();
        boolean isAddedToFavoriteTag = getInputData().getBoolean(IS_ADDED_TO_FAVORITE_TAG, false);

        // calculate if workflow to call / trigger
        ExploreTagUpdateWorker.UpdateTagsFlow mode = mediaFile != null ? UpdateTagsFlow.FAVORITE : UpdateTagsFlow.SYNC_COMPLETED;

        // perform local database updated if needed
        if (mode == UpdateTagsFlow.FAVORITE) {
            // The local change is written before the network check, so the favorite is kept even
            // offline; a later sync-completed run can resend tags because it reads favorites from
            // the explore database and the offline store.
            applyFavoriteChange(mediaFile, isAddedToFavoriteTag);
        }

        // sync if we have network service
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // Offline runs end as success, and nothing here reschedules the API call.
            return Result.success();
        }

        // call api
        if (mode == UpdateTagsFlow.FAVORITE) {
            // An item without a server file id cannot be tagged remotely; applyFavoriteChange has
            // already put it in the offline favorite store instead.
            if (mediaFile.fileId != null) {
                updateFileTags2(mediaFile, isAddedToFavoriteTag);
            }
        } else {
            updateAllSyncedTags();
        }

        return Result.success();
    }

    // Encodes the item with a plain Gson and posts a one-time job. A null item encodes as "null"
    // and decodes back to null, which gives the sync-completed flow.
    public static void enqueueTagUpdate(MediaFile mediaFile, boolean isAddedToFavoriteTag) {
        // queue task
        String json = new Gson().toJson(mediaFile);
        enqueueOneTime(
                ExploreTagUpdateWorker.class,
                null,
                new Data.Builder()
                        .putString(SERVICE_EXTRA_PARCELABLE_SYNC_ITEM, json)
                        .putBoolean(IS_ADDED_TO_FAVORITE_TAG, isAddedToFavoriteTag)
                        .build(),
                Tag.Misc
        );
    }

    // ---------
    // Internals
    // ---------

    public final void applyFavoriteChange(MediaFile mediaFile, boolean isAddedToFavoriteTag) {
        // With a file id, the favorite tag row in the explore database is changed. Without one,
        // the local id goes into the offline favorite store, which is saved at once;
        // updateTagsBatch later turns it into a tag row once the file has a file id.
        if (mediaFile.fileId != null) {
            if (isAddedToFavoriteTag) {
                ExploreDatabase.getInstance(getApplicationContext()).addFileToTag(favoriteTagName, mediaFile.fileId);
            } else {
                ExploreDatabase.getInstance(getApplicationContext()).removeFileFromTag(favoriteTagName, mediaFile.fileId);
            }
        } else {
            if (isAddedToFavoriteTag) {
                OfflineFavoriteStore.getInstance().add(mediaFile.id);
            } else {
                OfflineFavoriteStore.getInstance().remove(mediaFile.id);
            }
            OfflineFavoriteStore.getInstance().save();
        }

        // Marks the sync record with a pending Favorite operation; updateFileTags2 and
        // updateTagsBatch reset it to None only after the API accepts the tags.
        mediaFile.fileOperation = FileOperation.Favorite;
        FileSyncDatabase
                .getInstance(getApplicationContext())
                .insertOrUpdateFile(mediaFile);

        //send broadcast
        Intent intent = new Intent("com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged")
                .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile)
                .putExtra(IS_ADDED_TO_FAVORITE_TAG, isAddedToFavoriteTag);
        // Listeners receive the updated item and the added/removed flag through a process-local
        // broadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    // Rebuilds the MediaFile from the input JSON, building HttpHeader fields as BasicHeader. A
    // header object with neither "header" nor "val" decodes to null, while {"header":"A"} gives
    // BasicHeader("A", null).
    public final MediaFile getInputMediaFile() {
        String json = getInputData().getString(SERVICE_EXTRA_PARCELABLE_SYNC_ITEM);

        JsonDeserializer<HttpHeader> deserializer = (jsonElement, type, jsonDeserializationContext) -> {
            JsonObject jsonObject = (JsonObject) jsonElement;

            JsonElement element = jsonObject.get("header");
            String header = null;
            if (element != null) {
                header = jsonObject.get("header").getAsString();
            }

            element = jsonObject.get("val");
            String val = null;
            if (element != null) {
                val = jsonObject.get("val").getAsString();
            }

            return header != null || val != null ? new BasicHeader(header, val) : null;
        };

        Gson gson =  new GsonBuilder().registerTypeAdapter(HttpHeader.class, deserializer).create();
        return gson.fromJson(json, MediaFile.class);
    }

    // Merges the query results with any offline favorites not already in the list (compared by
    // MediaFile equality) and sends them in chunks of 500, so 1201 files become calls of 500, 500
    // and 201. Each chunk catches its own IOException, so one failed call does not stop the later
    // chunks.
    public final void updateAllSyncedTags() {
        // files to update, plus offline favorites not yet in that list
        MediaFileQuery mediaFileQuery = new MediaFileQuery(getApplicationContext());
        List<MediaFile> files = mediaFileQuery.queryMoveOrFavoriteFiles();
        List<MediaFile> favoriteFiles = mediaFileQuery.queryFilesByIds(OfflineFavoriteStore.getInstance().getIds());
        for (MediaFile mediaFile : favoriteFiles) {
            if (!files.contains(mediaFile)) {
                files.add(mediaFile);
            }
        }

        // tags batch 500
        int batchCount = 500;
        List<List<MediaFile>> partitions = Lists.partition(files, batchCount);

        for (List<MediaFile> e : partitions) {
            updateTagsBatch(e);
        }
    }

    // Single-file flow called from doWork; mediaFile.fileId must be non-null because it keys the
    // request map. Adding a favorite sends only the favorite tag plus any selfie tag, while
    // removing one sends the folder or device-group tags without it. On IOException the error is
    // logged and the record keeps its Favorite operation.
    public final void updateFileTags2(MediaFile mediaFile, boolean isAddedToFavoriteTag) {
        Map<String, Set<String>> tagsMap = new HashMap<>();

        // 1) get tags for file
        Set<String> fileTags = new HashSet<>();
        if (isAddedToFavoriteTag) {
            fileTags.add(favoriteTagName);
        } else {
            fileTags.addAll(getFileTags(mediaFile));
        }
        // get focal length
        float[] focalLengths = MediaLocationUtils.getFocalLengths(getApplicationContext());
        // The selfie check runs only when focal lengths are available; a null array means no
        // selfie tag.
        if (focalLengths != null && MediaLocationUtils.isSelfie(getApplicationContext(), mediaFile, focalLengths)) {
            // add selfie tag
            fileTags.add(selfieTagName);
        }

        tagsMap.put(mediaFile.fileId, fileTags);

        // service call
        try {
            VaultApiClient apiClient = new VaultApiClient(getApplicationContext());
            apiClient.updateFileTags(tagsMap);

            // Reset only after updateFileTags returns, so a failed call leaves the pending
            // operation on the record.
            mediaFile.fileOperation = FileOperation.None;
            FileSyncDatabase
                    .getInstance(getApplicationContext())
                    .insertOrUpdateFile(mediaFile);
        } catch (IOException e) {
            mLogger.s("IOException while performing update tags", e);
        }
    }

    // A file that is not on the device, sits directly in the backup folder and has a file id takes
    // its tags from the explore database's device group. Any other file gets at most one tag, its
    // parent directory name, unless that name equals the gallery folder name ignoring case. For
    // example, a path ending in /Trips/a.jpg yields {"Trips"}, and a file in the gallery folder
    // yields an empty set.
    @NonNull
    public final Set<String> getFileTags(MediaFile syncItem) {
        File deviceFile = new File(syncItem.path);

        if (!syncItem.isOnDevice() && (deviceFile.getParentFile().getAbsolutePath() + "/").equals(backupFolderPath) && syncItem.fileId != null) {
            return ExploreDatabase.getInstance(getApplicationContext()).getTagNamesInDeviceGroup(syncItem.fileId);
        } else {
            Set<String> tagsSet = new HashSet<>(1);
            String albumName = deviceFile.getParentFile().getName();
            if (!albumName.equalsIgnoreCase(galleryFolderName)) {
                tagsSet.add(albumName);
            }
            return tagsSet;
        }
    }

    // Builds one request for a chunk. Each file gets its derived tags, plus the favorite tag when
    // its file id is an explore favorite, its local id is tracked as synced or it is an offline
    // favorite, plus the selfie tag when detected. Files without a file id still have their tags
    // computed but are left out of the request.
    public final void updateTagsBatch(@NonNull List<MediaFile> files) {
        Map<String, Set<String>> tagsMap = new HashMap<>();
        List<String> favsMap = new ArrayList<>();
        for (MediaFile syncItem : files) {
            Set<String> fileTags = getFileTags(syncItem);

            // force favorite
            // search for local / offline Favorite
            if (ExploreDatabase.getInstance(getApplicationContext()).getFavoriteFileIds().contains(syncItem.fileId)
                    || SyncedFileTracker.getInstance().isSynced(syncItem.id)
                    || OfflineFavoriteStore.getInstance().contains(syncItem.id)) {
                fileTags.add(favoriteTagName);
            }

            // get focal length
            float[] focalLengths = MediaLocationUtils.getFocalLengths(getApplicationContext());
            if (focalLengths != null && MediaLocationUtils.isSelfie(getApplicationContext(), syncItem, focalLengths)) {
                // add selfie tag
                fileTags.add(selfieTagName);
            }

            // files without a file id are skipped
            if (syncItem.fileId != null) {
                tagsMap.put(syncItem.fileId, fileTags);
            }

            // Offline favorites that now have a file id are promoted: collected for the explore
            // favorite tag and removed from the offline store. Those still without an id stay in
            // the store for a later run.
            if (OfflineFavoriteStore.getInstance().contains(syncItem.id)) {
                String favId = syncItem.fileId;
                if (favId != null) {
                    favsMap.add(favId);

                    // remove
                    OfflineFavoriteStore.getInstance().remove(syncItem.id);
                }
            }
        }

        // The promotion is saved before the API call, so it persists even if the call fails or
        // nothing is sent.
        ExploreDatabase.getInstance(getApplicationContext()).saveTag(favoriteTagName, favsMap);

        OfflineFavoriteStore.getInstance().save();

        // service call
        try {
            // If no file in the chunk has a file id there is nothing to send, and the records are
            // left unchanged.
            if (tagsMap.isEmpty()) {
                return;
            }

            VaultApiClient apiClient = new VaultApiClient(getApplicationContext());
            apiClient.updateFileTags(tagsMap);

            // update files op code - to none
            if (files.size() > 0) {
                // Only files with a file id are reset to None, but the whole chunk is written
                // back.
                for (MediaFile e : files) {
                    if (e.fileId != null) {
                        e.fileOperation = FileOperation.None;
                    }
                }

                FileSyncDatabase
                        .getInstance(getApplicationContext())
                        .insertOrUpdateFiles(files);
            }
        } catch (IOException e) {
            mLogger.s("IOException while performing update tags", e);
        }
    }

    // doWork picks the flow by whether an input item decoded: FAVORITE for a single item,
    // SYNC_COMPLETED otherwise.
    public enum UpdateTagsFlow {
        FAVORITE,
        SYNC_COMPLETED
    }
}
