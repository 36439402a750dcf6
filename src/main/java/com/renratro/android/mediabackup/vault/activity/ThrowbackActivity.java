/*
 * Shows one throwback item as a slideshow preview over two image views, with a fragment listing
 * its media files that can be multi-selected and removed, and buttons that save or share the files
 * as one MP4 video. The static current item must be set through setCurrentItem before launch;
 * onCreate finishes at once when it is null, and the handlers here read it. Removing files mutates
 * that item's list and sends a local broadcast that this activity's own receiver also handles,
 * dropping the files from the fragment's adapter. Save and share queue a VideoGenerationTask on a
 * single-thread executor. The task builds the video unless it already exists, registers it as a
 * media file and queues a sync, then shares it or reports success, and shows an error dialog on
 * failure.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorkSource;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.fragment.ThrowbackMediaFragment;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.MultiSelectBottomView;
import com.renratro.android.obfuscated.CustomProgressDialog;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.ThrowbackVideoGenerator;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.DialogContent;
import com.renratro.android.obfuscated.SlideshowAnimator;
import com.renratro.android.obfuscated.ThrowbackHelper;
import com.renratro.android.obfuscated.MediaScanner;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.MediaScanner2;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.MediaShareLauncher;
import com.renratro.android.obfuscated.DeleteCallbacks;
import com.renratro.android.obfuscated.UiEventTracker;
import com.fullstory.FS;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PlaybackListener callbacks arrive once onMediaFragmentReady registers this activity with the
 * fragment's adapter; the OnClickListener role serves the save and share buttons.
 */
public class ThrowbackActivity extends AppCompatActivity implements PlaybackListener, View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(ThrowbackActivity.class);
    
    /**
     * Static, so the item is handed over through setCurrentItem rather than the intent, and it is
     * shared by every instance of this activity; onItemsRemoved shrinks its mediaFiles list in
     * place.
     */
    private static ThrowbackItem currentItem;
    /**
     * Value of the CurrentTab setting from before onCreate overwrote it; onDestroy writes it back.
     */
    private String previousTab;
    private ThrowbackMediaFragment mediaFragment;
    private SlideshowAnimator previewAnimator;
    /**
     * Target path rebuilt by updateSaveButtons, so it tracks the current file count; each task
     * gets the value current when it is created.
     */
    private File videoFile;
    /**
     * Created anew by each task's onPreExecute and dismissed by that task or by onDestroy.
     */
    private CustomProgressDialog progressDialog;
    /**
     * One thread, so save and share tasks run strictly one after another and never write the same
     * file at once.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private BroadcastReceiver syncReceiver;
    private MultiSelectBottomView multiSelectView;
    /**
     * Set by every onStop while the animator exists, so the next onStart replays the preview from
     * the beginning.
     */
    private boolean stoppedWhilePlaying = false;
    private View saveButton;
    private View shareButton;
    private ImageView replayButton;
    private View replayBackground;

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // nothing to show without an item
        if (currentItem == null) {
            // Finishing before setContentView and returning keeps the rest of onCreate from
            // dereferencing the null item.
            finish();
            return;
        }
        setContentView(R.layout.activity_throwback);
        WindowInsetsHelper.apply(this, R.id.activity_throwback);

        TextView titleTextView = findViewById(R.id.activity_main_toolbar_title);
        // Newlines are replaced by spaces to keep the title on a single toolbar line.
        titleTextView.setText(currentItem.getTitle(this).replace('\n', ' '));
        FS.mask(titleTextView);
        
        multiSelectView = findViewById(R.id.activity_throwback_multi_select_view);
        multiSelectView.setScreen(UIEventScreen.Throwback);
        multiSelectView.setup(this::onItemsRemoved);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);
        ImageButton backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackButtonClick);

        mediaFragment = ThrowbackMediaFragment.newInstance(currentItem);
        // The selection listener is attached in onMediaFragmentReady, once the fragment reports
        // its view ready.
        mediaFragment.setViewReadyListener(this::onMediaFragmentReady);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_throwback_frame, mediaFragment, ThrowbackActivity.class.getName()).commit();
        
        ImageView preview1 = findViewById(R.id.activity_throwback_preview_1);
        ImageView preview2 = findViewById(R.id.activity_throwback_preview_2);
        // Cycles through the item's files by alternating the two image views, each shown for the
        // full-view interval from resources; the last argument is that interval.
        previewAnimator = new SlideshowAnimator(currentItem.mediaFiles, preview1, preview2, false, getResources().getInteger(R.integer.throwback_animation_full_view_interval));
        previewAnimator.setListener(this::onPreviewFinished);
        replayBackground = findViewById(R.id.activity_throwback_replay_background);
        replayButton = findViewById(R.id.activity_throwback_replay);
        replayButton.setOnClickListener(this::onReplayClick);
        // Replay controls stay hidden while the preview plays and are shown by onPreviewFinished.
        setControlsVisibility(View.GONE);

        shareButton = findViewById(R.id.activity_throwback_share_button);
        saveButton = findViewById(R.id.activity_throwback_save_button);
        FS.unmask(shareButton);
        FS.unmask(saveButton);
        // Computes videoFile and the enabled state of save before any click can start a task that
        // needs the path.
        updateSaveButtons();
        
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        
        UiEventTracker.logScreenShown(this, UIEventScreen.Throwback, ThrowbackHelper.toAnalyticsParams(currentItem));
        // The previous tab is saved first so that onDestroy can restore it after this screen marks
        // Throwback as current.
        previousTab = (String) UISetting.CurrentTab.getValue(this);
        UISetting.CurrentTab.setValue(this, UIEventScreen.Throwback.toString());
        
        // Accepts either form of the removal intent: a list when the boolean flag extra is true,
        // otherwise a single item. A ClassCastException leaves the list null, and null or empty
        // lists change nothing.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<MediaFile> mediaFiles= null;

                try {
                    if (intent.getBooleanExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", false)) {
                        mediaFiles = intent.getParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
                    } else {
                        mediaFiles = new ArrayList<>(1);
                        mediaFiles.add((MediaFile) intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem"));
                    }
                } catch (ClassCastException ex) {
                    // extras of an unexpected type are ignored
                }

                if (mediaFiles != null && !mediaFiles.isEmpty()) {
                    mediaFragment.getAdapter().removeItems(mediaFiles);
                }
            }
        };
        
        // Registered locally for the removal action, which onItemsRemoved sends; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection"));

        // The counter makes trackScreen run only on every sixth open: opens store 1, 2, 3, 4 and
        // 5, then the next open reads 5, which is above 4, tracks the screen and resets the count
        // to 0.
        int openCount = (Integer) UISetting.OpenThrowbacksCount.getValue(this);
        if (openCount > 4) {
            ScreenViewTracker.trackScreen(this, UIEventScreen.Throwback);
            UISetting.OpenThrowbacksCount.setValue(this, 0);
        } else {
            openCount++;
            UISetting.OpenThrowbacksCount.setValue(this, openCount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        UISetting.CurrentTab.setValue(this, previousTab);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        // shutdown accepts no new tasks but lets a running one finish; its onPostExecute checks
        // whether the activity is destroyed.
        executor.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video may have been created or deleted while the screen was away, so the save state
        // is recomputed.
        updateSaveButtons();
        if (multiSelectView.getShareActive()) {
            multiSelectView.setShareActive(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a first start the flag is false, so only a start that follows onStop restarts the
        // preview.
        if (stoppedWhilePlaying && previewAnimator != null) {
            stoppedWhilePlaying = false;
            restartPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (previewAnimator != null) {
            stoppedWhilePlaying = true;
            previewAnimator.stop();
        }
    }

    //
    // PlaybackListener
    //
    
    @Override
    public void onIndexChanged(int index) {
        // Index 0 closes the screen; any other index hides the replay controls and restarts the
        // preview, stopping it first so that it starts over.
        if (index == 0) {
            finish();
        } else {
            setControlsVisibility(View.GONE);
            previewAnimator.stop();
            previewAnimator.start();
        }
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        // Passes the adapter's current selection to the bottom view whenever the selected range
        // changes.
        multiSelectView.updateSelection(this, mediaFragment.getAdapter().getSelectedItems());
    }

    @Override
    public void onStateChanged(boolean inDetailMode) {
        multiSelectView.updateSelection(this, null);
        multiSelectView.setVisibility(View.VISIBLE);
        
        NestedScrollView scrollView = findViewById(R.id.activity_throwback_scroll_view);
        // Content bottom is the last child's bottom plus the bottom padding; the offset is what
        // remains below the viewport. For example, bottom 1800, height 1000 and scrollY 300 give a
        // scroll of 500 pixels, and a view already at the bottom gets 0.
        int dist = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
        int offset = dist - scrollView.getHeight() - scrollView.getScrollY();
        scrollView.smoothScrollBy(0, offset);
    }

    @Override
    public void onFinished() {
        // Clears the selection and hides the bar.
        multiSelectView.updateSelection(this, null);
        multiSelectView.setVisibility(View.GONE);
    }

    private void setControlsVisibility(int visibility) {
        replayButton.setVisibility(visibility);
        replayBackground.setVisibility(visibility);
    }
    
    //
    // Click handlers
    //

    @Override
    public void onBackPressed() {
        // When a selection is active, the first back press only clears it.
        if (mediaFragment.clearSelectionIfActive()) {
            // the fragment has handled the back press
            return;
        }

        finish();
    }

    private void onBackButtonClick(View view) {
        // The toolbar back button goes through the same selection check.
        onBackPressed();
    }
    
    private void onMediaFragmentReady() {
        mediaFragment.getAdapter().addSelectionListener(this);
    }
    
    private void onPreviewFinished() {
        // A single file has nothing to cycle through, so replay is offered only for two or more.
        if (currentItem.mediaFiles.size() > 1) {
            setControlsVisibility(View.VISIBLE);
        }
    }
    
    private void onReplayClick(View view) {
        restartPreview();
        UiEventTracker.logActionPerformed(this, UIEventAction.Replay, UIEventScreen.Throwback, ThrowbackHelper.toAnalyticsParams(currentItem));
    }
    
    private void onItemsRemoved(List<MediaFile> list) {
        // Sends the list form (flag true) that the receiver above reads, so this adapter and any
        // other listener drop the same files.
        Intent intent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection");
        intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
        intent.putParcelableArrayListExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(list));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        trackItemsRemoved(list);
        
        mediaFragment.getAdapter().clearSelection();
        // The shared item loses the files before updateSaveButtons runs, so the new count changes
        // the file name: five files give a name ending "_5.mp4", and after two are removed it ends
        // "_3.mp4", which does not exist yet, so save becomes enabled.
        currentItem.mediaFiles.removeAll(list);
        updateSaveButtons();

        // the preview restarts through the message's callback
        DeleteCallbacks.showMessage(this, com.renratro.android.mediabackup.vault.R.string.throwback_item_removed, null, this::restartPreview, 2500L);
    }
    
    @Override
    public void onClick(View view) {
        // Any view other than shareButton, in practice saveButton, runs in save mode.
        boolean shareMode = view == shareButton;
        UIView action = shareMode ? UIView.Share : UIView.Save;
        UiEventTracker.logButtonPressedWithMap(this, action, UIEventScreen.Throwback, ThrowbackHelper.toAnalyticsParams(currentItem));

        // Tasks queue on the single-thread executor, so a second tap waits for the first task to
        // finish.
        new VideoGenerationTask(this, currentItem.mediaFiles, videoFile, shareMode).executeOnExecutor(executor);
    }

    private void onShareRequested(View view) {
        // Used when the item holds one file: that file is shared directly and no video is built.
        MediaShareLauncher launcher = new MediaShareLauncher(this, false, UIEventScreen.Throwback);
        launcher.shareFiles(currentItem.mediaFiles);
    }
    
    //
    // Helpers
    //

    private void trackItemsRemoved(List<MediaFile> list) {
        HashMap<String, String> properties = new HashMap<>();
       
        // Null ids and names are skipped; each array is added only when non-empty, and
        // advancedProperties only when at least one was added. Two files with ids "a" and "b" and
        // no names give {"fileIds":["a","b"]}.
        JsonArray fileIdList = new JsonArray();
        JsonArray fileNameList = new JsonArray();
        for (MediaFile item : list) {
            if (item.fileId != null) {
                fileIdList.add(item.fileId);
            }

            if (item.fileName != null) {
                fileNameList.add(item.fileName);
            }
        }

        JsonObject extraData = new JsonObject();
        if (fileIdList.size() > 0) {
            extraData.add("fileIds", fileIdList);
        }

        if (fileNameList.size() > 0) {
            extraData.add("fileNames", fileNameList);
        }

        if (extraData.size() > 0) {
            properties.put("advancedProperties", extraData.toString());
        }
        
        // Totals built by UploadAnalytics from the same list are merged into the event properties.
        properties.putAll(UploadAnalytics.buildTotalsMapFromList(list));
        UiEventTracker.logActionPerformed(getBaseContext(), UIEventAction.Remove, UIEventScreen.Throwback, properties);
    }

    private void restartPreview() {
        // Stopping before starting makes start begin from the first file rather than continue.
        previewAnimator.stop();
        setControlsVisibility(View.GONE);
        previewAnimator.start();
    }

    private void updateSaveButtons() {
        // Name is id, range and count joined by underscores, using the collection id or, when it
        // is null, the date. A collection "c1" with range R and three files gives "c1_R_3.mp4".
        String fileName = String.format("%s_%s_%s.mp4", currentItem.photoCollectionId != null ? currentItem.photoCollectionId : currentItem.date, currentItem.rangeValue, currentItem.mediaFiles.size());
        String directory = new MediaDownloader(this).getDownloadDirectory() + File.separator + "Throwbacks" + File.separator;
        videoFile = new File(directory + fileName);
        // An existing video disables save, because the task would only reuse it.
        saveButton.setEnabled(!videoFile.exists());
        
        // A single file gets no video: save stays off and share goes straight to onShareRequested.
        if (currentItem.mediaFiles.size() == 1) {
            saveButton.setEnabled(false);
            shareButton.setOnClickListener(view -> onShareRequested(view));
        }
    }

    public static ThrowbackItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Must be called before the activity starts; onCreate finishes when the item is null.
     */
    public static void setCurrentItem(ThrowbackItem item) {
        currentItem = item;
    }

    /**
     * Inner class, so it reads the activity's progressDialog and videoFile and calls
     * updateSaveButtons, while it holds the activity itself only weakly. It publishes generator
     * progress and returns the output file, or null on failure.
     */
    private class VideoGenerationTask extends AsyncTask<Void, ThrowbackVideoGenerator.Progress, File> {
        private final WeakReference<Activity> activityRef;
        private final List<MediaFile> mediaFiles;
        private final File outputFile;
        private final boolean shareMode;
        /**
         * True only when this run produced the video, and not when an existing file was reused; it
         * gates the save analytics event.
         */
        private boolean videoGenerated;
        /**
         * Media record for the output, found by query or created by scanning; it stays null when
         * both fail, and share mode then shows the failure dialog.
         */
        private MediaFile savedMediaFile;
        
        public VideoGenerationTask(Activity activity, List<MediaFile> mediaFiles, File outputFile, boolean shareMode) {
            this.activityRef = new WeakReference<>(activity);
            this.mediaFiles = mediaFiles;
            this.outputFile = outputFile;
            this.shareMode = shareMode;
        }
        
        // AsyncTask
        
        @Override
        protected void onPreExecute() {
            progressDialog = new CustomProgressDialog(activityRef.get(), com.renratro.android.mediabackup.vault.R.string.throwback_preparing_text, true);
            // Back cannot dismiss the dialog; its cancel listener goes through cancelAndDismiss,
            // which logs and cancels the task.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelListener(this::cancelAndDismiss);

            // Sharing a video that already exists needs no generation, so the dialog stays hidden
            // then; saving always shows it.
            if (!shareMode || !outputFile.exists()) {
                progressDialog.show();
            }
        }

        private void cancelAndDismiss() {
            UIEventAction action = shareMode ? UIEventAction.ShareCancel : UIEventAction.SaveCancel;
            UiEventTracker.logActionPerformed(activityRef.get(), action, UIEventScreen.Throwback, ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.currentItem));
            // cancel(true) also interrupts the worker thread; the generator polls isCancelled
            // through the supplier passed below.
            cancel(true);
            progressDialog.dismiss();

        }

        @Override
        protected File doInBackground(Void... voids) {
            Activity activity = this.activityRef.get();
            if (activity == null) {
                // A collected activity yields null, but onPostExecute returns before using the
                // result in that case.
                return null;
            }

            if (outputFile.getParentFile() != null && !outputFile.getParentFile().exists()) {
                // A failed mkdirs is only logged; the steps below still run.
                if (outputFile.getParentFile().mkdirs() == false) {
                    logger.warn("Failed to create video directory: " + outputFile.getParentFile().getAbsolutePath());
                }
            }

            // an existing video is not generated again
            if (!outputFile.exists()) {
                // The generator is given isCancelled to stop early and forwardProgress to report
                // steps.
                ThrowbackVideoGenerator generator = new ThrowbackVideoGenerator(activity, this::isCancelled, this::forwardProgress);
                int duration = activity.getResources().getInteger(R.integer.throwback_animation_full_view_interval);
                int fadeDuration = activity.getResources().getInteger(R.integer.throwback_animation_fade_duration);
                // False covers both failure and cancellation; the partial file is deleted and null
                // is returned.
                videoGenerated = generator.generate(outputFile, mediaFiles, duration, fadeDuration);
                if (!videoGenerated) {
                    deleteCorruptedVideo();
                    return null;
                }
            }

            if (!isCancelled() && outputFile.exists()) {
                // An already indexed file is reused; otherwise the output is scanned to create its
                // media record.
                savedMediaFile = new MediaFileQuery(activity).findByFile(videoFile);
                if (savedMediaFile == null) {
                    savedMediaFile = new MediaScanner(activity).scanFile(outputFile, null, false, true);
                }

                // The sync is queued only when media access is not limited.
                if (!PermissionCheck.isLimitedAccess()) {
                    SyncWorker.enqueueSync(SyncWorkSource.ThrowbackVideo, true, false);
                }
            }
            
            // The file is returned even after a cancel; onPostExecute checks isCancelled before
            // using it.
            return outputFile;
        }

        private void forwardProgress(ThrowbackVideoGenerator.Progress progress) {
            // publishProgress from the worker thread causes onProgressUpdate to run on the main
            // thread.
            publishProgress(progress);
        }

        @Override
        protected void onProgressUpdate(ThrowbackVideoGenerator.Progress... progressArray) {
            super.onProgressUpdate(progressArray);

            // The dialog switches from indeterminate to a counted bar at the first report; only
            // the first element of each batch is used.
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(progressArray[0].current);
            progressDialog.setMax(progressArray[0].total);
        }
        
        @Override
        protected void onCancelled(File file) {
            super.onCancelled(file);

            // Removes the output after a cancel, whether or not a result was produced.
            deleteCorruptedVideo();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            deleteCorruptedVideo();
        }


        @Override
        protected void onPostExecute(File file) {
            // The dialog is dismissed before the activity check so that it never stays on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            Activity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                // the activity is gone, get out early
                return;
            }
                
            // Cancelled runs fall through both branches and show nothing.
            if (file != null && !isCancelled()) {
                updateSaveButtons();
                
                // One-element list used both for the analytics totals and as the files to share.
                ArrayList<MediaFile> mediaFiles = new ArrayList<>(1);
                mediaFiles.add(savedMediaFile);
                
                if (videoGenerated) {
                    HashMap<String, String> properties = ThrowbackHelper.toAnalyticsParams(getCurrentItem());
                    properties.putAll(UploadAnalytics.buildTotalsMapFromList(mediaFiles));
                    UiEventTracker.logActionPerformed(activityRef.get(), UIEventAction.ActionSave, UIEventScreen.Throwback, properties);
                }
                
                if (shareMode) {
                    // without a media file there is nothing to share
                    if (savedMediaFile == null) {
                        showFailureDialog(activity);
                        return;
                    }
                    
                    // Shares by the media record's id, which is why a null record fails above.
                    MediaShareLauncher launcher = new MediaShareLauncher(activity, false, UIEventScreen.Throwback);
                    launcher.executeShareTask(mediaFiles, true, savedMediaFile.id);
                } else {
                    // Save mode reports success, then asks the media scanner to pick up the file.
                    DeleteCallbacks.showMessage(activity, com.renratro.android.mediabackup.vault.R.string.throwback_generate_video_success, null);
    
                    // give the media scanner a kick
                    String path = videoFile.getAbsolutePath();
                    MediaScanner2 scanner = new MediaScanner2();
                    scanner.scanFile(ThrowbackActivity.this, path, null);
                }
            } else if (file == null && !isCancelled()) {
                showFailureDialog(activity);
            }
        }

        private void showFailureDialog(Activity activity) {
            // Logs the failure dialog with the item's analytics params before showing it.
            UiEventTracker.logDialogShownWithMap(activityRef.get(), UIView.VideoGenerationFailed, UIEventScreen.Throwback, ThrowbackHelper.toAnalyticsParams(getCurrentItem()));

            DialogContent content = new DialogContent();
            content.iconResId = R.drawable.ic_popup_error;
            content.title = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_title);
            content.message = activity.getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_message);
            content.rightButtonText = activity.getString(com.renratro.android.mediabackup.vault.R.string.generic_dialog_okay);
            ErrorDialog dialog = new ErrorDialog(activity, null, content);
            dialog.show();
        }

        private void deleteCorruptedVideo() {
            // A failed delete is only logged.
            if (!outputFile.delete()) {
                logger.warn("Failed to delete corrupted video: ", outputFile.getAbsolutePath());
            }
        }
    }
}
