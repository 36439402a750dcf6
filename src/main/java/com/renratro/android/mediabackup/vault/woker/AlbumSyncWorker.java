/*
 * Reconciles the locally stored albums with the server's album list in three ordered passes, then
 * records completion for the UI. doWork sorts both lists by lower-cased name. It pulls server-side
 * renames, file membership changes and deletions into matching local albums, saves server albums
 * that have no local counterpart, and finally pushes local deletions, renames and file changes
 * back. Every local change is followed by a listener notification posted to the main thread.
 * Server file ids that cannot be resolved to local media files set filterApiPending, which the
 * finally block turns into a FilterSyncTask once sync is over.
 */
package com.renratro.android.mediabackup.vault.woker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkerParameters;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.lib.common.work.AbstractWorker;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AlbumOperations;
import com.renratro.android.obfuscated.AlbumStore;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.FilterSyncTask;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SyncAlbumAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AlbumSyncWorker extends AbstractWorker {
    public final Logger albumLogger = LoggerFactory.getLogger(AlbumSyncWorker.class);
    /**
     * Main-thread handler used by postOperation, so album listeners are notified on the UI thread
     * rather than on the worker thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by syncExistingAlbums or addNewServerAlbums when a server album lists file ids with no
     * local media file; read only in the finally block of doWork.
     */
    public boolean filterApiPending = false;

    public AlbumSyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Forwards the operation and album to the adapter's listeners; postOperation calls it on the
     * main thread.
     */
    public static void runOperation(Album.Operation mergeOperation, Album album) {
        SyncAlbumAdapter.notifyListeners(mergeOperation, album);
    }

    /**
     * Does nothing unless the feature_album boolean resource is true; otherwise enqueues this
     * worker with no input data under the Ui tag.
     */
    public static void scheduleIfEnabled(@NonNull Context context) {
        if (!ResourceUtils.getBooleanResource(context, com.renratro.android.mediabackup.vault.att.R.bool.feature_album)) {
            return;
        }
        AbstractWorker.enqueueConnectedReplacing(AlbumSyncWorker.class, null, Tag.Ui);
    }

    @Override
    @NonNull
    public Result doWork() {
        // Albums reference file ids, so sync waits until the account file records have been
        // fetched; returning success rather than retry drops this run, and sync happens only when
        // it is scheduled again.
        if (!(Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(getApplicationContext())) {
            albumLogger.d("Can't run album sync service. AccountFileRecordsFetched is not done yet");
            return Result.success();
        }
        try {
            VaultApiClient apiClient = new VaultApiClient(getApplicationContext());
            List<Album> localAlbums = AlbumStore.getInstance().query(null, null, null);
            // getAlbums may throw IOException, which leads to a retry in the catch below.
            List<Album> remoteAlbums = apiClient.getAlbums();
            // Both lists use the same key, the lower-cased album name, so the passes below run in
            // case-insensitive name order; matching itself is by albumId and does not depend on
            // this order.
            localAlbums.sort(Comparator.comparing(album -> sortKeyForLocal(album)));
            remoteAlbums.sort(Comparator.comparing(album -> sortKeyForServer(album)));

            /* STEP 1: ensure local album data updated first */
            syncExistingAlbums(localAlbums, remoteAlbums, apiClient);

            /* STEP 2: add new albums from backend */
            addNewServerAlbums(localAlbums, remoteAlbums, apiClient);

            /* STEP 3: push albums with new local changes to backend */
            pushLocalAlbums(localAlbums, apiClient);

            /* STEP 4: notify UI of SyncableData operations completion*/
            if (!(Boolean) UISetting.FirstAlbumSyncDone.getValue(getApplicationContext())) {
                // The broadcast goes out only on the first completed sync, because the flag is set
                // to true right after and stays set.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.service.action.FirstAlbumSyncDone"));
            }
            UISetting.FirstAlbumSyncDone.setValue(getApplicationContext(), Boolean.TRUE);
            // The count is read from the store after all three passes, so it reflects the
            // additions and deletions made above.
            UISetting.AlbumCount.setValue(getApplicationContext(), AlbumStore.getInstance().countNotDeleted());
        } catch (Exception e) {
            albumLogger.error("Error while syncing albums with server", e);
            // Only an IOException asks WorkManager to retry; any other exception is logged and the
            // run still ends in success. The finally block runs in both cases.
            if (e instanceof IOException) {
                return Result.retry();
            }
        } finally {
            // server albums referenced file ids unknown locally: refresh the file records
            if (filterApiPending && !SyncWorker.isRunning() && (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(getApplicationContext())
                    && (Boolean) DeviceSetting.SetupCompleted.getValue(getApplicationContext())) {
                albumLogger.d("Calling filter API for potential new fileIds from the server");
                // AsyncTask execution has to start on the main thread, so the task is started
                // through a handler on the main looper; the check above also skips it while
                // SyncWorker is running or before setup and file record fetching are done.
                Handler h = new Handler(getApplicationContext().getMainLooper());
                h.post(() -> startFilterApiTask());
            }
        }
        return Result.success();
    }

    /**
     * Runs on the main thread through the post in doWork; the task itself executes on AsyncTask's
     * shared thread pool, so doWork does not wait for it.
     */
    public final void startFilterApiTask() {
        FilterSyncTask task = new FilterSyncTask(getApplicationContext());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same key as sortKeyForServer; both compare names case-insensitively using lower-casing in
     * the default locale.
     */
    public static String sortKeyForLocal(Album album) {
        return album.name.toLowerCase();
    }

    public static String sortKeyForServer(Album album) {
        return album.name.toLowerCase();
    }

    /**
     * Step 1 walks the local albums with an iterator, so albums gone from the server can be
     * removed from localAlbums in place, which keeps them out of steps 2 and 3. Each album with an
     * albumId is matched against every server album by albumId; albums without one are skipped
     * here and handled in pushLocalAlbums.
     */
    public final void syncExistingAlbums(List<Album> localAlbums, List<Album> remoteAlbums, VaultApiClient apiClient) throws IOException {

        Iterator<Album> itr = localAlbums.listIterator();
        while (itr.hasNext()) {
            Album local = itr.next();
            // Called for every local album, including those without an albumId, before any
            // comparison with the server.
            AlbumStore.getInstance().syncMediaFiles(local);
            if (local.albumId == null) {
                continue; // will process under add(push) new albums
            }
            boolean foundOnServer = false;
            // The scan does not stop at the first match, so foundOnServer only records whether any
            // server album shares the id.
            for (Album remote : remoteAlbums) {
                if (local.albumId.equals(remote.albumId)) {
                    foundOnServer = true;
                    // taken care in pushLocalAlbums(...)
                    if (local.operation == Album.Operation.Delete) {
                        continue;
                    }
                    boolean updated = false;

                    // we only accept album name change from remote to local without local having any operation to do
                    if (!local.forRename && remote.lastModifiedDate > local.lastModifiedDate) {
                        local.name = remote.name;
                        updated = true;
                    }
                    // Dates are copied from the server even when the name is kept, so a later run
                    // only takes a server rename that is newer than this one.
                    local.lastModifiedDate = remote.lastModifiedDate;
                    local.createdDate = remote.createdDate;

                    // Despite its name, this list starts as the full set of file ids in the server
                    // album; ids found in the local album are removed below, leaving only the ids
                    // the local album lacks.
                    List<String> fileIdsServerNotExistLocally = apiClient.getAlbumFiles(remote.albumId);
                    Iterator<String> fileIdsItr = local.fileIds.listIterator();
                    while (fileIdsItr.hasNext()) {
                        String fileId = fileIdsItr.next();
                        // Example: with local fileIds [a, b] and server [b, c], a is dropped
                        // locally together with its media file entries, b is removed from the
                        // server list, and [c] is left for the lookup below.
                        if (!fileIdsServerNotExistLocally.contains(fileId)) {
                            fileIdsItr.remove(); // removed on server, remove the locally as well.
                            MediaFile mediaFile = FileSyncDatabase.getInstance(getApplicationContext()).getFileByMediaFile(fileId);
                            if (mediaFile != null) {
                                local.removeMediaFile(mediaFile.id);
                                local.fileLocalIds.remove(Long.valueOf(mediaFile.id));
                                local.fileRemoveLocalIds.remove(Long.valueOf(mediaFile.id));
                                albumLogger.d(" local fileIds not present on server album anymore. delete: " + fileId);
                            }
                            updated = true;
                        } else {
                            fileIdsServerNotExistLocally.remove(fileId);
                        }
                    }

                    // whichever fileIds left in `fileIdsServerNotExistLocally` which only exists on server side
                    List<MediaFile> mediaFiles = AlbumStore.getInstance().loadMediaFilesByIds(fileIdsServerNotExistLocally);
                    for (MediaFile mediaFile : mediaFiles) {
                        fileIdsServerNotExistLocally.remove(mediaFile.fileId);
                        // Both membership checks guard against duplicates, so fileLocalIds and
                        // fileIds are only extended with entries not yet present.
                        if (!local.fileLocalIds.contains(mediaFile.id)) {
                            local.fileLocalIds.add(mediaFile.id);
                            local.addMediaFile(mediaFile);
                            updated = true;
                        }
                        if (!local.fileIds.contains(mediaFile.fileId)) {
                            albumLogger.d("Add new fileId from server album: " + mediaFile.fileId);
                            local.fileIds.add(mediaFile.fileId);
                            updated = true;
                        }
                    }
                    // Unable to find the fileIds locally, but exists on the server. So, fetch the account media files again
                    if (!fileIdsServerNotExistLocally.isEmpty()) {
                        albumLogger.d(" Calling filterAPI later. Unknown fileIds detected: " + fileIdsServerNotExistLocally);
                        // Sync carries on; the file record refresh is deferred to the finally
                        // block in doWork.
                        filterApiPending = true;

                    }
                    // Saving and notifying happen once per album, and only when the name or file
                    // membership changed; changes to the dates alone are not saved here.
                    if (updated) {
                        AlbumStore.getInstance().save(local);
                        postOperation(Album.Operation.Update, local);
                    }
                }
            }
            // A local album whose albumId no server album carries is removed from the list,
            // deleted from the store and announced as a Delete, even if it has pending local
            // edits.
            if (!foundOnServer) {
                itr.remove();
                AlbumStore.getInstance().delete(local);
                postOperation(Album.Operation.Delete, local);
                albumLogger.d("Local album deleted from server. deleting locally as well: " + local);
            }
        }
    }

    /**
     * Listeners run later on the main thread, after the store change has been made on the worker
     * thread.
     */
    public final void postOperation(Album.Operation operation, Album album) {
        handler.post(() -> runOperation(operation, album));
    }

    /**
     * Step 2 treats a server album as new when no local album shares its albumId; local albums
     * without an albumId never match. Local albums pending deletion are still in the list, so
     * their server copies are not re-added.
     */
    public final void addNewServerAlbums(List<Album> local, List<Album> remote, VaultApiClient apiClient) throws IOException {
        REMOTE:
        for (Album remoteAlbum : remote) {
            for (Album localAlbum : local) {
                if (localAlbum.albumId != null && localAlbum.albumId.equals(remoteAlbum.albumId)) {
                    continue REMOTE;
                }
            }
            // New server albums are stored with no pending local operation.
            remoteAlbum.operation = Album.Operation.None;
            List<String> albumFiles = apiClient.getAlbumFiles(remoteAlbum.albumId);
            // fileIds is a copy, so removing resolved ids from albumFiles below leaves the album's
            // full server file list intact.
            remoteAlbum.fileIds = new ArrayList<>(albumFiles);
            List<MediaFile> mediaFiles = AlbumStore.getInstance().loadMediaFilesByIds(remoteAlbum.fileIds);
            for (MediaFile mediaFile : mediaFiles) {
                albumFiles.remove(mediaFile.fileId);
                // Every resolved id is removed from albumFiles, but only media files that pass
                // isFileAvailable are linked through fileLocalIds and addMediaFile.
                if (AppUtils.isFileAvailable(mediaFile)) {
                    remoteAlbum.fileLocalIds.add(mediaFile.id);
                    remoteAlbum.addMediaFile(mediaFile);
                }
            }
            // Unable to find the fileIds locally, but exists on the server. So, fetch the account media files again
            if (!albumFiles.isEmpty()) {
                albumLogger.d(" Calling filterAPI later. Unknown fileIds detected: " + albumFiles);
                filterApiPending = true;
            }
            albumLogger.d("Adding new album from server: " + remoteAlbum);
            AlbumStore.getInstance().save(remoteAlbum);
            postOperation(Album.Operation.Create, remoteAlbum);
        }
    }

    /**
     * Step 3 runs over the local list as step 1 left it, so albums removed there are never pushed.
     * Albums marked Delete are deleted on the server; any other album, including a new local one
     * without an albumId, is synced only when it carries a pending rename or local file additions
     * or removals.
     */
    public final void pushLocalAlbums(List<Album> local, VaultApiClient apiClient) {
        AlbumOperations albumOperations = new AlbumOperations(getApplicationContext(), null, false, null);
        for (Album album : local) {
            if (album.operation == Album.Operation.Delete) {
                albumLogger.d("Deleting local album from server: " + album);
                albumOperations.deleteAlbum(album, null);
            } else {
                if (album.forRename || !album.fileAddLocalIds.isEmpty() || !album.fileRemoveLocalIds.isEmpty()) {
                    albumLogger.d("Create/Updating local album to server: " + album);
                    albumOperations.syncAlbum(album, apiClient, null);
                }
            }
        }
    }

}
