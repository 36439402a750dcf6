/*
 * Runs album edits (create, add files, remove files, rename, delete) as AsyncTasks on one shared
 * background executor. Each task first changes the Album's local id lists on the worker thread.
 * syncAlbum then sends the pending adds, removals and renames to the server through VaultApiClient
 * and stores the result with AlbumStore. When showDialog is set, a task shows a progress dialog,
 * logs an analytics event and shows a completion message before it notifies SyncAlbumAdapter
 * listeners; otherwise it notifies them at once. Deleting, and removing every file, first ask for
 * confirmation in a bottom sheet when dialogs are enabled.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.http.VaultApiClient;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlbumOperations {

    /**
     * A fixed pool of one thread runs queued tasks one at a time, in the order they were
     * submitted, across all instances. Tasks that change the same Album and AlbumStore therefore
     * never overlap, and each sees the changes made by the tasks before it.
     */
    public static final Executor backgroundExecutor = Executors.newFixedThreadPool( 1 );

    /**
     * Held weakly so that queued tasks do not keep the Context reachable; get() can return null
     * once it has been collected.
     */
    public final WeakReference<Context> contextRef;
    public final UIEventScreen screen;
    public final String source;
    /**
     * When true, the constructor requires an Activity. It turns on the progress dialog, the
     * confirmation sheets, analytics logging and the completion message.
     */
    public final boolean showDialog;

    public interface OperationCallback {
        void onOperation( Album.Operation operation, Album album );
    }

    public final Logger logger = LoggerFactory.getLogger( AlbumOperations.class );

    /**
     * An Activity is always passed, so this form always enables dialogs.
     */
    public AlbumOperations( @NonNull Activity activity, UIEventScreen screen, @Nullable String source ) {
        this( activity, screen, true, source );
    }

    /**
     * Throws IllegalArgumentException if dialogs are requested with a non-Activity context. A
     * plain Context is accepted only with showDialog false.
     */
    public AlbumOperations( @NonNull Context context, UIEventScreen screen, boolean showDialog, @Nullable String source ) {
        contextRef = new WeakReference<>( context );
        this.screen = screen;
        this.showDialog = showDialog;
        this.source = source;
        if ( showDialog && !( context instanceof Activity ) ) {
            throw new IllegalArgumentException( "Requested to show dialog but didn't pass Activity as a context" );
        }
    }

    /**
     * Only the name is set here. CreateAlbumTask stores the album locally before it attaches the
     * files and syncs.
     */
    public void createAlbum( @NonNull String name, @NonNull List<MediaFile> mediaFiles, UIEventAction action ) {
        Album album = new Album();
        album.name = name;

        new CreateAlbumTask( album, mediaFiles, action ).executeOnExecutor( backgroundExecutor );
    }

    /**
     * Adding files never asks for confirmation, even when dialogs are enabled.
     */
    public void addFilesToAlbum( @NonNull Album album,
                                 @NonNull List<MediaFile> mediaFiles,
                                 UIEventAction action ) {
        new AddFilesTask( album, action, mediaFiles ).executeOnExecutor( backgroundExecutor );
    }

    public void renameAlbum( @NonNull String name, @NonNull Album album, UIEventAction action ) {
        new RenameAlbumTask( name, album, action ).executeOnExecutor( backgroundExecutor );
    }

    public void removeFilesFromAlbum( @NonNull Album album,
                                      @NonNull List<MediaFile> mediaFiles,
                                      UIEventAction action ) {
        // Only the counts are compared. For example, selecting 3 files of a 3-file album opens the
        // sheet, and confirming deletes the whole album instead of emptying it. Without dialogs,
        // even a full removal goes through RemoveFilesTask.
        if ( showDialog && mediaFiles.size() == album.getMediaFileCount() ) {
            showBottomSheet( R.string.albums_remove_all_items_message,
                             () -> removeAllAndDeleteAlbum( album, action ) );
        }
        else {
            new RemoveFilesTask( album, action, mediaFiles ).executeOnExecutor( backgroundExecutor );
        }
    }

    public final void removeAllAndDeleteAlbum( Album album, UIEventAction action ) {
        // A null action stays null. Any other action is replaced by AlbumAlbumDeleted for the
        // analytics event.
        new DeleteAlbumTask( album, action == null ? null : UIEventAction.AlbumAlbumDeleted )
                .executeOnExecutor( backgroundExecutor );
    }

    public void deleteAlbum( @NonNull Album album, UIEventAction action ) {
        // With dialogs enabled, the delete runs only after the user confirms in the bottom sheet.
        if ( showDialog ) {
            showBottomSheet( R.string.albums_delete_confirmation, () -> deleteAlbumNow( album, action ) );
        }
        else {
            new DeleteAlbumTask( album, action ).executeOnExecutor( backgroundExecutor );
        }
    }

    /**
     * Skips confirmation; deleteAlbum uses it as the sheet's confirm callback.
     */
    public final void deleteAlbumNow( Album album, UIEventAction action ) {
        new DeleteAlbumTask( album, action ).executeOnExecutor( backgroundExecutor );
    }

    /**
     * Inner, non-static base class, so tasks read the outer showDialog, contextRef, screen and
     * source. operation is passed to listeners and picks the analytics screen. doneRes is the
     * progress dialog text and messageRes the completion message; subclasses pass the in-progress
     * string first, then the done string.
     */
    @SuppressLint("StaticFieldLeak")
    public abstract class BaseAlbumTask extends AsyncTask<MediaFile, Void, Album> {

        public VaultApiClient api;
        public Album album;
        public Album.Operation operation;
        public UIEventAction action;
        public CustomProgressDialog dialog;
        public int messageRes;
        public int doneRes;

        public BaseAlbumTask( Album album,
                              @NonNull UIEventAction action,
                              @StringRes Album.Operation operation,
                              @StringRes int doneRes,
                              int messageRes ) {
            this.album = album;
            this.action = action;
            api = new VaultApiClient( contextRef.get() );
            this.operation = operation;
            this.messageRes = messageRes;
            this.doneRes = doneRes;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it stays
         * up until onPostExecute or onCancelled dismisses it.
         */
        @Override
        public void onPreExecute() {
            if ( !showDialog ) {
                return;
            }
            dialog = new CustomProgressDialog( contextRef.get(), doneRes, false );
            dialog.setCancelable( false );
            dialog.setIndeterminate( true );
            dialog.show();
        }

        //keeps the progress dialog visible for at least 650 ms
        @WorkerThread
        public void enforceMinDuration( long start ) {
            // With no dialog shown there is nothing to keep visible, so no delay is added.
            if ( !showDialog ) {
                return;
            }
            // Sleeps the worker for the rest of the 650 ms. For example, if 200 ms have passed it
            // sleeps 450 ms, and at 700 ms it does not sleep. The sleep blocks the single executor
            // thread, so the next queued task waits too. An interruption ends the wait early
            // without an error.
            long dif = System.currentTimeMillis() - start;
            if ( dif < 650 ) {
                try {
                    Thread.sleep( 650 - dif );
                }
                catch ( InterruptedException ignored ) {
                }
            }
        }

        /**
         * Runs on the UI thread and uses this.album, the same object that doInBackground returned.
         * If dialogs are off or the context has been collected, listeners are notified at once
         * with no analytics or message.
         */
        @Override
        public void onPostExecute( Album album ) {
            if ( dialog != null && dialog.isShowing() ) {
                dialog.dismiss();
            }
            final Context context = contextRef.get();
            if ( !showDialog || context == null ) {
                SyncAlbumAdapter.notifyListeners( operation, this.album );
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put( "albumName", this.album.name );
            map.putAll( UploadAnalytics.buildTotalsMapFromList( this.album.getMediaFiles() ) );
            // source is put after the totals, so it replaces any "source" entry those totals
            // contain.
            if ( source != null ) {
                map.put( "source", source );
            }
            UiEventTracker.logActionPerformed( context,
                                                action,
                                                operation == Album.Operation.Delete ? screen : UIEventScreen.AlbumDetails,
                                                map );
            // The constructor requires an Activity whenever showDialog is true, so the else branch
            // covers a destroyed Activity. In that case listeners are notified at once instead of
            // through the message callback.
            if ( context instanceof Activity && !( ( Activity ) context ).isDestroyed() ) {
                Activity activity = ( Activity ) context;
                DeleteConfirmDialog.showMessage( activity,
                                          messageRes,
                                          null,
                                          this::finishOperation,
                                          2500 );
            }
            else {
                SyncAlbumAdapter.notifyListeners( operation, this.album );
            }
        }

        /**
         * Callback for the completion message; it notifies listeners with the task's operation and
         * album.
         */
        public final void finishOperation() {
            SyncAlbumAdapter.notifyListeners( operation, album );
        }

        /**
         * A cancelled task only dismisses its dialog; listeners are not notified.
         */
        @Override
        public void onCancelled() {
            if ( dialog != null && dialog.isShowing() ) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Passes Operation.None to the base, so listeners and analytics receive None for renames.
     */
    @SuppressLint("StaticFieldLeak")
    public class RenameAlbumTask extends BaseAlbumTask {
        public String name;

        public RenameAlbumTask( String name, Album album, UIEventAction action ) {
            super( album,
                   action,
                   Album.Operation.None,
                   R.string.albums_saving_text,
                   R.string.albums_saving_done );
            this.name = name;
        }

        @Override
        public Album doInBackground( MediaFile... params ) {
            long time = System.currentTimeMillis();
            // An album with no server id is synced as a create with the new name already set on
            // it. An existing album is flagged forRename, so syncAlbum calls renameAlbum after any
            // file updates.
            boolean isNew = album.albumId == null;
            album.operation = isNew ? Album.Operation.Create : operation;
            album.name = name;
            album.forRename = !isNew;
            syncAlbum( album, api, null );
            enforceMinDuration( time );
            return album;
        }
    }

    /**
     * Records the files as members and queues them for upload to the album, then syncs.
     */
    @SuppressLint("StaticFieldLeak")
    public class AddFilesTask extends BaseAlbumTask {
        public List<MediaFile> mediaFiles;

        public AddFilesTask( Album album, UIEventAction action, List<MediaFile> mediaFiles ) {
            super( album,
                   action,
                   Album.Operation.Update,
                   R.string.albums_adding_text,
                   R.string.albums_adding_done );
            this.mediaFiles = mediaFiles;
        }

        @Override
        public Album doInBackground( MediaFile... params ) {
            long time = System.currentTimeMillis();
            for ( MediaFile mediaFile : mediaFiles ) {
                // The contains checks keep repeated or already-present files from being listed
                // twice.
                if ( !album.fileLocalIds.contains( mediaFile.id ) ) {
                    album.fileLocalIds.add( mediaFile.id );
                    album.addMediaFile( mediaFile );
                }
                if ( !album.fileAddLocalIds.contains( mediaFile.id ) ) {
                    album.fileAddLocalIds.add( mediaFile.id );
                }
                // Removing a pending removal means a file that was removed and then re-added
                // before syncing ends up with only a pending add.
                album.fileRemoveLocalIds.remove( mediaFile.id );
            }
            syncAlbum( album, api, null );
            enforceMinDuration( time );
            return album;
        }
    }

    /**
     * Drops the files from the album and queues their removal, then syncs.
     */
    @SuppressLint("StaticFieldLeak")
    public class RemoveFilesTask extends BaseAlbumTask {
        public List<MediaFile> mediaFiles;

        public RemoveFilesTask( Album album, UIEventAction action, List<MediaFile> mediaFiles ) {
            super( album,
                   action,
                   Album.Operation.Update,
                   R.string.albums_removing_text,
                   R.string.albums_removing_done );
            this.mediaFiles = mediaFiles;
        }

        @Override
        public Album doInBackground( MediaFile... params ) {
            long time = System.currentTimeMillis();
            // The removed files are no longer returned by album.getMediaFile, so this lookup keyed
            // by local id lets syncAlbum still find their server file ids without a database read.
            LongSparseArray<MediaFile> mediaFilesLookup = new LongSparseArray<>( mediaFiles.size() );
            for ( MediaFile mediaFile : mediaFiles ) {
                album.fileLocalIds.remove( mediaFile.id );
                album.fileAddLocalIds.remove( mediaFile.id );
                album.removeMediaFile( mediaFile.id );
                mediaFilesLookup.put( mediaFile.id, mediaFile );

                // The removal is queued only once per file, even if it is removed repeatedly
                // before a sync.
                if ( !album.fileRemoveLocalIds.contains( mediaFile.id ) ) {
                    album.fileRemoveLocalIds.add( mediaFile.id );
                }
            }
            syncAlbum( album, api, mediaFilesLookup );
            enforceMinDuration( time );
            return album;
        }
    }

    /**
     * Operation Create is given to the base, so listeners see Create. The album is stored before
     * its files are attached.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreateAlbumTask extends BaseAlbumTask {
        public List<MediaFile> mediaFiles;

        public CreateAlbumTask( Album album, List<MediaFile> mediaFiles, UIEventAction action ) {
            super( album,
                   action,
                   Album.Operation.Create,
                   R.string.albums_adding_text,
                   R.string.albums_adding_done );
            this.mediaFiles = mediaFiles;
        }

        @Override
        public Album doInBackground( MediaFile... params ) {
            long time = System.currentTimeMillis();
            album.operation = Album.Operation.Create;
            //save the new album into the db first
            AlbumStore.getInstance().save( album );
            // The lists are filled with no duplicate checks, so every given file is queued for
            // adding.
            for ( MediaFile mediaFile : mediaFiles ) {
                album.fileLocalIds.add( mediaFile.id );
                album.fileAddLocalIds.add( mediaFile.id );
                album.addMediaFile( mediaFile );
            }
            syncAlbum( album, api, null );
            enforceMinDuration( time );
            // Runs after syncAlbum returns, whether or not the server create succeeded. It is
            // skipped only if syncAlbum throws.
            GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal( contextRef.get(),
                                                                  "CloudAlbums",
                                                                  UIEventScreen.Gallery );
            return album;
        }
    }

    /**
     * Deletes the album on the server if it has a server id, and deletes the local record once the
     * server delete succeeds.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteAlbumTask extends BaseAlbumTask {

        public DeleteAlbumTask( Album album, UIEventAction action ) {
            super( album,
                   action,
                   Album.Operation.Delete,
                   R.string.albums_deleting_text,
                   R.string.albums_deleting_done );
        }

        @Override
        public Album doInBackground( MediaFile... params ) {
            long time = System.currentTimeMillis();
            // An album that never got a server id is only deleted locally; no request is made.
            if ( album.albumId == null ) {
                AlbumStore.getInstance().delete( album );
            }
            else {
                // The Delete marker is saved before the request. If the call returns false or
                // throws, the album stays stored with that marker and is not removed locally.
                album.operation = operation;
                AlbumStore.getInstance().save( album );
                try {
                    if ( api.deleteAlbum( album.albumId ) ) {
                        AlbumStore.getInstance().delete( album );
                    }
                }
                catch ( IOException e ) {
                    logger.error( "Exception while deleting album", e );
                }
            }
            enforceMinDuration( time );
            return album;
        }
    }

    /**
     * Runs on a worker thread and sends the album's pending adds and removals to the server. It
     * looks up each pending local id's MediaFile in the album first, then in the lookup passed in
     * (removals only), then in FileSyncDatabase. A new album is created with its files; an
     * existing one is deleted if it has no local files left, or else updated with adds, removals
     * and a rename. Entries that cannot be sent stay in the pending lists for a later call.
     */
    @WorkerThread
    public void syncAlbum( Album album,
                           VaultApiClient api,
                           @Nullable LongSparseArray<MediaFile> mediaFiles ) {
        boolean isCreateAlbum = album.albumId == null;
        // Replaces any operation the caller set, based only on whether the album has a server id
        // at entry.
        album.operation = isCreateAlbum ? Album.Operation.Create : Album.Operation.Update;
        List<MediaFile> addMediaFiles = new ArrayList<>( album.fileAddLocalIds.size() );
        List<MediaFile> removeMediaFiles = new ArrayList<>( album.fileRemoveLocalIds.size() );
        Iterator<Long> addIterator = album.fileAddLocalIds.iterator();
        Context context = contextRef.get();
        while ( addIterator.hasNext() ) {
            long addLocalId = addIterator.next();
            //load the mediaFile object from db if missing
            MediaFile mediaFile = album.getMediaFile( addLocalId );
            if ( mediaFile == null && context != null ) {
                mediaFile = FileSyncDatabase.getInstance( context ).getFileById( addLocalId );
                if ( mediaFile != null ) {
                    album.addMediaFile( mediaFile );
                }
            }
            // A file without a server fileId is skipped but left in fileAddLocalIds, so a later
            // sync retries it. A file that cannot be found anywhere also stays pending.
            if ( mediaFile != null ) {
                if ( mediaFile.fileId == null ) {
                    continue;
                }
                // A file already on the server for this album has its pending add dropped instead
                // of being sent again.
                if ( album.fileIds.contains( mediaFile.fileId ) ) {
                    addIterator.remove();
                }
                else {
                    addMediaFiles.add( mediaFile );
                }
            }
        }
        // A removal is sent only for a file with a server fileId. Other removals stay in
        // fileRemoveLocalIds.
        for ( long removeLocalId : album.fileRemoveLocalIds ) {
            MediaFile mediaFile = album.getMediaFile( removeLocalId );
            if ( mediaFile == null && mediaFiles != null ) {
                mediaFile = mediaFiles.get( removeLocalId );
            }
            if ( mediaFile == null && context != null ) {
                mediaFile = FileSyncDatabase.getInstance( context ).getFileById( removeLocalId );
            }
            if ( mediaFile != null && mediaFile.fileId != null ) {
                removeMediaFiles.add( mediaFile );
            }
        }

        //if its a new object which has no local files left, we can just delete it from db
        if ( isCreateAlbum && album.hasNoFileLocalIds() ) {
            AlbumStore.getInstance().delete( album );
            return;
        }
        try {
            try {
                //if this is a create, we assume all the files are added
                if ( isCreateAlbum ) {
                    // For a create, the server ids of all files being added are merged into
                    // fileIds before the request, so the album is created with them.
                    for ( MediaFile m : addMediaFiles ) {
                        if ( !album.fileIds.contains( m.fileId ) ) {
                            album.fileIds.add( m.fileId );
                        }
                    }
                    // With no server ids, for example two local files that are not uploaded yet,
                    // no request is made. The album is saved with its adds still pending for a
                    // later sync.
                    if ( !album.fileIds.isEmpty() ) {
                        api.createAlbum( album );
                        album.forRename = false;
                        album.operation = Album.Operation.None;
                    }
                }
                else if ( album.hasNoFileLocalIds() ) {
                    // An existing album with no files left is deleted on the server. On success it
                    // is deleted locally too and returns without saving.
                    album.operation = Album.Operation.Delete;
                    if ( api.deleteAlbum( album.albumId ) ) {
                        AlbumStore.getInstance().delete( album );
                        return;
                    }
                }
                else {
                    // Adds are sent before removals. On success, the sent files leave the pending
                    // add list and are recorded in both the local and server id lists.
                    if ( !addMediaFiles.isEmpty() && api.updateAlbum( album, addMediaFiles, false ) ) {
                        removeFileIds( album.fileAddLocalIds, addMediaFiles );
                        for ( MediaFile m : addMediaFiles ) {
                            if ( !album.fileLocalIds.contains( m.id ) ) {
                                album.fileLocalIds.add( m.id );
                            }
                            if ( !album.fileIds.contains( m.fileId ) ) {
                                album.fileIds.add( m.fileId );
                            }
                        }
                    }
                    // On success the removal time is stamped, the files leave every local list,
                    // and their server ids are dropped. A false return leaves the pending lists
                    // unchanged for a retry.
                    if ( !removeMediaFiles.isEmpty() && api.updateAlbum( album, removeMediaFiles, true ) ) {
                        album.lastModifiedDate = System.currentTimeMillis();
                        removeFileIds( album.fileRemoveLocalIds, removeMediaFiles );
                        removeFileIds( album.fileLocalIds, removeMediaFiles );
                        removeFileIds( album.fileAddLocalIds, removeMediaFiles );
                        for ( MediaFile m : removeMediaFiles ) {
                            album.fileIds.remove( m.fileId );
                        }
                    }
                    // The rename runs after any file updates in the same pass. The flag is cleared
                    // only when the server accepts it.
                    if ( album.forRename ) {
                        if ( api.renameAlbum( album.name, album.albumId ) ) {
                            album.forRename = false;
                        }
                    }
                }
                // Reached whenever no IOException was thrown, including when an update, rename or
                // delete returned false; the pending lists still hold the unsent work.
                album.operation = Album.Operation.None;
            }
            catch ( IOException e ) {
                logger.error( "Error Adding files to album", e );
                // For a failed create, the server ids merged in above are removed again, so the
                // next sync adds them afresh. The operation set at entry is kept because the reset
                // to None was skipped.
                if ( isCreateAlbum ) {
                    for ( MediaFile m : addMediaFiles ) {
                        album.fileIds.remove( m.fileId );
                    }
                }
            }
        }
        catch ( Throwable t ) {
            // Any other exception or error still stores the album's current state, then propagates
            // to the task.
            AlbumStore.getInstance().save( album );
            throw t;
        }
        //save album unless it was deleted on the server above
        AlbumStore.getInstance().save( album );
    }

    /**
     * Drops each given file's local id from the list.
     */
    public final void removeFileIds( List<Long> list, List<MediaFile> remove ) {
        for ( MediaFile f : remove ) {
            list.remove( f.id );
        }
    }

    /**
     * Builds a bottom sheet holding a note, a list with a single delete option and a cancel
     * button. Picking the delete option runs onConfirm; the cancel button and the back key log a
     * cancellation. The same map, holding only the source when one is set, goes with every event
     * logged from the sheet.
     */
    public final void showBottomSheet( @StringRes int message, @NonNull Runnable onConfirm ) {
        View view =
                LayoutInflater.from( contextRef.get() )
                              .inflate( com.renratro.android.mediabackup.vault.att.R.layout.delete_options, null );

        RecyclerView recyclerView =
                view.findViewById( com.renratro.android.mediabackup.vault.att.R.id.delete_options_list );
        recyclerView.setHasFixedSize( true );
        recyclerView.setLayoutManager( new LinearLayoutManager( contextRef.get() ) );

        final HashMap<String, String> map = new HashMap<>();
        if ( source != null ) {
            map.put( "source", this.source );
        }
        // Back presses are logged as cancellations too, not only taps on the cancel button.
        BottomSheetDialog dialog = new BottomSheetDialog( contextRef.get() ) {
            @Override
            public void onBackPressed() {
                UiEventTracker.logButtonPressedWithMap( contextRef.get(),
                                                  UIView.AlbumDeleteCancelled,
                                                  screen,
                                                  map );
                super.onBackPressed();
            }
        };
        dialog.setContentView( view );
        // The behavior is read from the view's parent after setContentView, because the dialog's
        // sheet container becomes the parent only then.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from( ( View ) view.getParent() );

        String delete = contextRef.get().getString( R.string.albums_bottom_delete );
        // The confirm callback compares the picked option with this same delete string.
        List<String> options = new ArrayList<>( 1 );
        options.add( delete );

        TextView note = view.findViewById( com.renratro.android.mediabackup.vault.att.R.id.delete_note );
        note.setText( message );

        recyclerView.setAdapter( new DeleteOptionsAdapter( options,
                                                           option -> onDeleteConfirmed( bottomSheetBehavior,
                                                                                        delete,
                                                                                        map,
                                                                                        onConfirm,
                                                                                        option ) ) );

        Button cancel = view.findViewById( com.renratro.android.mediabackup.vault.att.R.id.delete_cancel_button );
        cancel.setOnClickListener( v -> onDeleteCancelled( map, dialog, v ) );

        UiEventTracker.logDialogShownWithMap( contextRef.get(), UIView.DeleteAlbum, screen, map );
        dialog.show();
    }

    /**
     * Logs the cancellation before closing the sheet.
     */
    public final void onDeleteCancelled( HashMap<String, String> map, BottomSheetDialog dialog, View v ) {
        UiEventTracker.logButtonPressedWithMap( contextRef.get(), UIView.AlbumDeleteCancelled, screen, map );
        dialog.cancel();
    }

    /**
     * The sheet is hidden for any pick, but onConfirm runs only when the picked option equals the
     * delete label.
     */
    public final void onDeleteConfirmed( BottomSheetBehavior bottomSheetBehavior,
                                         String delete,
                                         HashMap<String, String> map,
                                         Runnable onConfirm,
                                         String option ) {
        bottomSheetBehavior.setState( BottomSheetBehavior.STATE_HIDDEN );
        if ( option.equals( delete ) ) {
            UiEventTracker.logButtonPressedWithMap( contextRef.get(), UIView.DeleteAlbum, screen, map );
            onConfirm.run();
        }
    }
}
