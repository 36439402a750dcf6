/*
 * Shows a static list of media files as swipeable full-screen pages and applies actions to the
 * page in view: share or back up, delete, edit, keep, download, favorite, remove from a collection
 * or tag, slideshow and media info. Callers fill the static mediaFileList, and optionally persona,
 * before launch; onCreate finishes at once when the list is null or empty, and onDestroy clears
 * both. Intent extras decide which controls appear, and refreshCurrentItemUi recomputes the action
 * bar, buttons, snackbar and backup icon after page changes, configuration changes, resume and
 * broadcasts. Removal actions take the item out of the list and notify the adapter, and a local
 * broadcast receiver swaps in updated items.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MediaInfoActivity;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.service.ExploreTagUpdateWorker;
import com.renratro.android.mediabackup.vault.service.FileDownloadWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.CustomViewPager;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.renratro.android.mediabackup.vault.woker.FaceTaggingDataWorker;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.ImageEditorLauncher;
import com.renratro.android.obfuscated.MediaDeleteLauncher;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.OfflineFavoriteStore;
import com.renratro.android.obfuscated.PermissionActivity;
import com.renratro.android.obfuscated.PersonaDatabaseManager;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.ListenerRegistry;
import com.renratro.android.obfuscated.ThrowbackHelper;
import com.renratro.android.obfuscated.SyncedFileTracker;
import com.renratro.android.obfuscated.TooltipFactory;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.ViewerSessionTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.fullstory.FS;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.model.EditorSDKResult;

public class SyncItemSwipeViewerActivity extends AppCompatActivity implements CustomViewPager.OnTouchBlockedListener, ListenerRegistry.Listener, PermissionActivity
{
    /**
     * Used to log when launched with an empty list and when the pager fails during a removal.
     */
    public final Logger logger = LoggerFactory.getLogger(SyncItemSwipeViewerActivity.class);
    /**
     * Read by the pager adapter, the receiver, the button handlers and the menu; every position
     * lookup indexes it with viewPager.getCurrentItem(). removeCurrentItem and the receiver change
     * this same list object in place rather than a copy.
     */
    public static List<MediaFile> mediaFileList;
    /**
     * Built in onCreate with the FullView screen and the launch source; performs the delete, share
     * and download flows for single items.
     */
    public DeleteConfirmDialog actionHelper;

    /**
     * Bottom bar that holds the action buttons; hidden in full screen, during a slideshow and
     * while media info opens.
     */
    public View mediaActionsLayout;
    /**
     * Anchor for progressSnackbar; it receives the navigation-bar bottom margin in portrait.
     */
    public View bottomCoordinatorView;
    public TextView removeItemButton;
    public TextView deleteButton;
    public TextView favoriteButton;
    public TextView shareButton;
    public TextView keepButton;
    public TextView downloadButton;
    public TextView editButton;
    public CustomViewPager viewPager;
    /**
     * Set by requestMediaDelete and invoked from onActivityResult for request code 7923 with
     * whether the result was RESULT_OK.
     */
    public PermissionActivity.ResultCallback activityResultCallback = null;
    /**
     * When non-null, the remove button removes this persona's tag from the item; when null it
     * removes the item from the throwback collection. Cleared in onDestroy, so callers set it
     * before each launch.
     */
    public static Persona persona = null;
    /**
     * Status icon in the custom action bar; stays null when the activity has no action bar, and
     * updateBackupStatus then skips it.
     */
    public ImageView backupStatusView;
    /**
     * Created in onCreate on the main thread; carries both the slideshow steps and the 500 ms
     * settle debounce.
     */
    public Handler mHandler;
    /**
     * Points at advanceSlideShow; it reposts itself every 3000 ms, so removing it from mHandler
     * ends the slideshow loop.
     */
    public Runnable mHideRunnable;
    /**
     * Guards stopSlideShow so onPause only restores bars and flags when a slideshow was started.
     */
    public boolean mSlideShowRunning;
    /**
     * True while a settle callback may still be pending; the next non-idle scroll state uses it to
     * cancel that callback once.
     */
    public boolean mScrolling;
    /**
     * Start index from the CurrentItem extra, default 0; the adapter marks pages within one of it
     * for refresh.
     */
    public int mInitialItem;
    /**
     * Launch source from the Source extra; when set it overrides the source property of analytics
     * events.
     */
    public String mSource;
    /**
     * Index recorded when the pager last went idle; onPageSettled compares against it 500 ms
     * later.
     */
    public int mLastSettledPosition;
    /**
     * Indefinite download-progress message created in bindViews; showSnackbar needs it to exist.
     */
    public Snackbar progressSnackbar;
    /**
     * Boxed flag from the FromBackupProgressScreen extra, default false; unboxed in onCreate and
     * sent as text in trackMediaView.
     */
    public Boolean mFromBackupProgressScreen;

    /**
     * Registered in onCreate for sync updates and download failures, unregistered in onDestroy.
     */
    public SyncItemUpdateReceiver mUpdateReceiver;

    /**
     * Bound to the custom action bar back button; unlike onBackPressed it finishes without first
     * undoing zoom.
     */
    private void onBackClicked(View v)
    {
        finish();
    }

    /**
     * Runs 500 ms after the pager goes idle; if the user has moved to another page meanwhile, the
     * index no longer matches and preloading is skipped.
     */
    private void onPageSettled()
    {
        if (getCurrentIndex() == mLastSettledPosition)
        {
            preloadNeighbors();
        }
    }

    /**
     * One slideshow step: moves to the next page, wrapping from the last to the first, then
     * schedules the next step.
     */
    private void advanceSlideShow()
    {
        int count = viewPager.getAdapter().getCount();
        // With zero or one page there is nowhere to move, and the method returns without
        // reposting, so the chain of steps stops here.
        if (count <= 1)
        {
            return;
        }

        int current = viewPager.getCurrentItem();
        // Example: with 4 pages, current 3 becomes 0 and current 1 becomes 2.
        int next = (current >= (count - 1)) ? 0 : current + 1;
        viewPager.setCurrentItem(next);
        mHandler.postDelayed(mHideRunnable, 3000);
    }

    /**
     * Cancel handler for the remove-tag bottom sheet; closes the sheet without changing anything.
     */
    public static void dismissDialog(BottomSheetDialog bottomSheet, View v)
    {
        bottomSheet.dismiss();
    }

    /**
     * Builds a Uri for the item and opens it in the image editor: a FileProvider Uri under the
     * package name plus ".fileprovider" for files on the device, a file Uri for a valid downloaded
     * temp copy, or otherwise a download request and no editor launch.
     */
    public final void openInEditor(MediaFile file)
    {
        Uri uri;
        if (file.isOnDevice())
        {
            File f = new File(file.path);
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
        }
        else if (MediaDownloader.DownloadHelper.isTempFileValid(this, file))
        {
            File downloadedFile = MediaDownloader.DownloadHelper.getTempFile(this, file);
            // A temp copy judged valid but missing on disk ends the call quietly, with no editor
            // and no event.
            if (!downloadedFile.exists())
                return;

            uri = Uri.fromFile(downloadedFile);
        }
        else
        {
            if (NetworkUtil.isConnected(this))
            {
                // Offset 0 is the page in view; 1 is the id that onToolbarAction maps back to
                // openInEditor.
                getFragmentAt(0).requestDownload(1);
            }
            else
            {
                AppUtils.showNoNetworkPopup(this);
            }

            return;
        }

        ImageEditorLauncher imageEditorLauncher = new ImageEditorLauncher(this);
        imageEditorLauncher.launch(uri);
        // The fileType property is always Photo here; source starts as the current tab setting and
        // is replaced by mSource when that is set.
        Map<String, String> advancedProperties = new HashMap<>(5);
        advancedProperties.put("fileType", MediaType.Photo.getFileType());
        advancedProperties.put("source", (String) UISetting.CurrentTab.getValue(this));
        if (mSource != null)
        {
            advancedProperties.put("source", mSource);
        }

        UiEventTracker.logActionPerformed(this, UIEventAction.ActionEdit, UIEventScreen.FullView, advancedProperties);
    }

    /**
     * Takes the current state from favoriteButton's selected flag, not from the item, so the
     * button must already reflect this item, which refreshCurrentItemUi ensures. Records the new
     * state in SyncedFileTracker by local id, marks the item's operation as Favorite, queues a tag
     * update and logs Favorites or UnFavorites before flipping the button.
     */
    public final void toggleFavorite(MediaFile item)
    {
        boolean isFavorite = favoriteButton.isSelected();
        boolean shouldBeFavorite = !isFavorite;
        UIEventAction action = shouldBeFavorite ? UIEventAction.Favorites : UIEventAction.UnFavorites;
        SyncedFileTracker.getInstance().setSynced(item.id, shouldBeFavorite);
        item.fileOperation = FileOperation.Favorite;
        ExploreTagUpdateWorker.enqueueTagUpdate(item, shouldBeFavorite);
        List<MediaFile> uploadList = new ArrayList<>(1);
        uploadList.add(item);
        Map<String, String> props = UploadAnalytics.buildFileTotals(uploadList);
        UiEventTracker.logActionPerformed(this, action, UIEventScreen.FullView, props);
        favoriteButton.setSelected(shouldBeFavorite);
    }

    /**
     * Logs the keep with the OptimizationImageTag extra as screen category, hands the file to the
     * optimize-storage cache unless that category is already processed, completes the weekly goal,
     * broadcasts the kept file locally and then drops the page.
     */
    public final void keepItem(MediaFile mediaFile)
    {
        List<MediaFile> uploadList = new ArrayList<>(1);
        uploadList.add(mediaFile);
        Map<String, String> props = UploadAnalytics.buildFileTotals(uploadList);
        String optimizationImageTag = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag");
        props.put("screenCategory", optimizationImageTag);
        // OptimizeStorage is the default source; a set mSource replaces it on the next line.
        props.put("source", "OptimizeStorage");
        if (mSource != null)
        {
            props.put("source", mSource);
        }
        UiEventTracker.logButtonPressedWithMap(this, UIView.OptimizeStorageKeep, UIEventScreen.FullView, props);

        if (!OptimizeStorageCache.getInstance().getCategory(optimizationImageTag).isProcessed())
        {
            OptimizeStorageCache.getInstance().keepFiles(this, uploadList, optimizationImageTag);
        }
        GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(getApplicationContext(), optimizationImageTag, UIEventScreen.OptimizeStorage);

        Intent onKeepIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView");
        onKeepIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile", mediaFile);
        LocalBroadcastManager.getInstance(this).sendBroadcast(onKeepIntent);
        // Runs last, after the broadcast has captured mediaFile, because it removes the item from
        // the shared list.
        removeCurrentItem();
    }

    /**
     * Logs the removal with throwback parameters and the file's id and name, broadcasts the
     * removal locally, then shows a 2500 ms message with removeCurrentItem as its callback.
     */
    public final void removeFromThrowback(MediaFile mediaFile)
    {
        List<MediaFile> uploadList = new ArrayList<>(1);
        uploadList.add(mediaFile);
        Map<String, String> props = UploadAnalytics.buildFileTotals(uploadList);

        // Adds analytics parameters describing the throwback item currently held by
        // ThrowbackActivity.
        props.putAll(ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.getCurrentItem()));

        JsonObject advancedProps = new JsonObject();
        if (mediaFile.fileId != null)
        {
            JsonArray fileIds = new JsonArray();
            fileIds.add(mediaFile.fileId);
            advancedProps.add("fileIds", fileIds);
        }
        if (mediaFile.fileName != null)
        {
            JsonArray fileNames = new JsonArray();
            fileNames.add(mediaFile.fileName);
            advancedProps.add("fileNames", fileNames);
        }

        // Only added when at least one array was set; for example a null fileId with fileName
        // "a.jpg" yields {"fileNames":["a.jpg"]}.
        if (advancedProps.size() > 0)
        {
            props.put("advancedProperties", advancedProps.toString());
        }
        if (mSource != null)
        {
            props.put("source", mSource);
        }
        UiEventTracker.logActionPerformed(this, UIEventAction.Remove, UIEventScreen.FullView, props);

        Intent onKeepIntent = new Intent("com.renratro.android.mediabackup.vault.activity.action.ItemRemovedFromThrowbackCollection");
        onKeepIntent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
        LocalBroadcastManager.getInstance(this).sendBroadcast(onKeepIntent);
        DeleteConfirmDialog.showMessage(this, R.string.throwback_item_removed, null, SyncItemSwipeViewerActivity.this::removeCurrentItem, 2500);
    }

    /**
     * Does nothing without a persona. Otherwise logs with source FamilyAndFriends, passes the
     * persona's peopleId and the file to PersonaDatabaseManager.addFileToPersona, removes the face
     * from the in-memory persona, and shows a message that calls removeCurrentItem.
     */
    public final void removeFromFamilyTag(MediaFile mediaFile)
    {
        if (persona == null)
        {
            return;
        }

        List<MediaFile> removeList = new ArrayList<>(1);
        removeList.add(mediaFile);
        Map<String, String> props = UploadAnalytics.buildFileTotals(removeList);
        JsonObject advancedProps = new JsonObject();

        if (mediaFile.fileId != null)
        {
            JsonArray fileIds = new JsonArray();
            fileIds.add(mediaFile.fileId);
            advancedProps.add("fileIds", fileIds);
        }
        if (mediaFile.fileName != null)
        {
            JsonArray fileNames = new JsonArray();
            fileNames.add(mediaFile.fileName);
            advancedProps.add("fileNames", fileNames);
        }

        if (advancedProps.size() > 0)
        {
            props.put("advancedProperties", advancedProps.toString());
        }
        props.put("source", UIEventScreen.FamilyAndFriends.toString());
        UiEventTracker.logActionPerformed(this, UIEventAction.Remove, UIEventScreen.FullView, props);
        PersonaDatabaseManager.getInstance().addFileToPersona(persona.peopleId, mediaFile);
        persona.removeFace(mediaFile);
        DeleteConfirmDialog.showMessage(this, R.string.multi_select_remove_tag_confirmed, null, SyncItemSwipeViewerActivity.this::removeCurrentItem);
    }

    /**
     * Shares when the content is available locally, whether on device, as a valid temp copy or as
     * a cached full-size file; otherwise asks the current page to download it with id 2, which
     * onToolbarAction maps back here, or shows the no-network popup.
     */
    public final void backupItem(MediaFile mediaFile)
    {
        if (mediaFile.isOnDevice() || MediaDownloader.DownloadHelper.isTempFileValid(this, mediaFile) || MediaDownloader.DownloadHelper.hasFullSize(this, mediaFile))
        {
            List<MediaFile> uploadList = new ArrayList<>(1);
            uploadList.add(mediaFile);
            actionHelper.share(uploadList);
        }
        else
        {
            if (NetworkUtil.isConnected(this))
            {
                getFragmentAt(0).requestDownload(2);
            }
            else
            {
                AppUtils.showNoNetworkPopup(this);
            }
        }
    }

    /**
     * Captures the item before the confirm flow starts, so the callback judges that item even if
     * the shown index has changed by the time it runs.
     */
    public final void deleteCurrentItem()
    {
        final MediaFile syncItem = mediaFileList.get(viewPager.getCurrentItem());
        actionHelper.delete(syncItem, (action, deletedItems) -> onActionPerformed(syncItem, action, deletedItems));
    }

    /**
     * Requires bindViews to have created progressSnackbar.
     */
    public final void showSnackbar(boolean shouldShow)
    {
        if (shouldShow)
        {
            progressSnackbar.show();
        }
        else
        {
            progressSnackbar.dismiss();
        }
    }

    /**
     * Shows the edit tooltip at most once per install, only when the edit button is visible. The
     * setting is written before the 1000 ms delay elapses, so leaving the screen quickly still
     * counts as shown.
     */
    public void showEditTooltipIfNeeded()
    {
        if (editButton.getVisibility() == View.VISIBLE
                && !(Boolean) UISetting.EditToolTipDisplayed.getValue(this))
        {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::showEditTooltip, 1000);

            UISetting.EditToolTipDisplayed.setValue(this, true);
        }
    }

    /**
     * Hides the bottom bar and the action bar, logs the file format, then opens MediaInfoActivity;
     * on return onResume shows the action bar and refreshCurrentItemUi restores the bottom bar.
     */
    public final void openMediaInfo(MediaFile mediaFile)
    {
        mediaActionsLayout.setVisibility(View.GONE);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.hide();
        }

        Map<String, String> props = new HashMap<>(1);
        props.put("fileFormat", mediaFile.fileType);

        if (mSource != null)
        {
            props.put("source", mSource);
        }

        UiEventTracker.logButtonPressedWithMap(this, UIView.ViewMediaInfo, UIEventScreen.FullView, props);

        Intent infoIntent = new Intent(this, MediaInfoActivity.class);
        infoIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile", mediaFile);
        startActivity(infoIntent);
    }

    /**
     * Logs the dialog, fills a bottom sheet using singular quantity strings for one item, and
     * wires remove to confirmRemoveTag and cancel to dismissDialog.
     */
    public final void showRemoveTagDialog(MediaFile mediaFile)
    {
        Map<String, String> props = new HashMap<>(1);
        props.put("source", UIEventScreen.FamilyAndFriends.toString());
        UiEventTracker.logDialogShownWithMap(getApplicationContext(), UIView.RemoveTag, UIEventScreen.FullView, props);

        BottomSheetDialog removeDialog = new BottomSheetDialog(this);
        View layout = getLayoutInflater().inflate(com.renratro.android.mediabackup.vault.att.R.layout.dialog_remove_tag, null, false);
        TextView removeText = layout.findViewById(com.renratro.android.mediabackup.vault.att.R.id.removeTagDesc);
        removeText.setText(getString(R.string.dialog_remove_tag_description,
                    getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.num_of_items_remove_tag_description, 1)));
        TextView removeBtn = layout.findViewById(com.renratro.android.mediabackup.vault.att.R.id.removeTagBtn);
        removeBtn.setText(getString(R.string.dialog_remove_tag_confirm,
                    getResources().getQuantityString(com.renratro.android.mediabackup.vault.att.R.plurals.numOfItemTobeRemoved, 1)));
        removeBtn.setOnClickListener(view -> confirmRemoveTag(removeDialog, mediaFile, view));
        TextView cancelBtn = layout.findViewById(com.renratro.android.mediabackup.vault.att.R.id.cancelRemoveTagBtn);
        cancelBtn.setOnClickListener(view -> dismissDialog(removeDialog, view));
        removeDialog.setContentView(layout);
        removeDialog.show();
    }

    /**
     * Starts auto-advancing through the items
     */
    public final void startSlideShow()
    {
        // Keep screen on while playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The bars are hidden so the pages fill the screen; stopSlideShow shows them again.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        if (mediaActionsLayout != null)
        {
            mediaActionsLayout.setVisibility(View.GONE);
        }

        if (mHandler != null)
        {
            // The first step comes after 3000 ms; each later step is posted by advanceSlideShow
            // itself.
            mHandler.postDelayed(mHideRunnable, 3000);
        }
        // Blocks swipes during the show; a blocked touch arrives in onTouchBlocked, which stops
        // the show.
        viewPager.setInteractive(false);

        mSlideShowRunning = true;
    }

    /**
     * Stops auto-advancing
     */
    public final void stopSlideShow()
    {
        // onPause calls this every time, so without the flag it would re-show the bars and clear
        // the keep-screen-on flag even when no show ran.
        if (!mSlideShowRunning)
        {
            return;
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().show();
        }

        if (mediaActionsLayout != null)
        {
            mediaActionsLayout.setVisibility(View.VISIBLE);
        }

        if (mHandler != null)
        {
            // Dropping the pending step ends the repost loop in advanceSlideShow.
            mHandler.removeCallbacks(mHideRunnable);
        }
        viewPager.setInteractive(true);

        mSlideShowRunning = false;
    }

    /**
     * Updates the action bar and the bottom action buttons for the current item
     */
    public void refreshCurrentItemUi()
    {
        // Skips when the list is gone or the index is past its end, for example index 3 on a list
        // of 3 after a removal.
        if (mediaFileList == null || viewPager.getCurrentItem() > mediaFileList.size() - 1)
        {
            return;
        }
        // Recomputed on each refresh so rotation and resume pick up the current orientation.
        updateBottomMargin(getResources().getConfiguration());
        final MediaFile currentItem = mediaFileList.get(viewPager.getCurrentItem());

        // Full screen is read from the legacy system UI flags set by the immersive mode applied in
        // onCreate.
        boolean isFullScreen = (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        // The snackbar shows only for a cloud item whose operation is Download while the download
        // worker runs and the bars are visible; a device file, or a cloud file with no running
        // download, dismisses it.
        final boolean showSnackbar = !currentItem.isOnDevice()
                                        && currentItem.fileOperation == FileOperation.Download
                                        && FileDownloadWorker.isDownloadRunning()
                                        && !isFullScreen;
        
        showSnackbar(showSnackbar);

        // Example: index 2 in a list of 10 shows "3/10".
        boolean showCount = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        if (showCount)
        {
            // Assumes an action bar with the custom title view, as set up in onCreate.
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(com.renratro.android.mediabackup.vault.att.R.id.actionbar_title);
            String currentPosition = viewPager.getCurrentItem() + 1 + "/" + mediaFileList.size();
            title.setText(currentPosition);
        }

        // In full screen only the bar is hidden; the buttons keep their last state until the next
        // non-fullscreen refresh.
        if (isFullScreen)
        {
            mediaActionsLayout.setVisibility(View.GONE);
        }
        else
        {
            mediaActionsLayout.setVisibility(View.VISIBLE);

            // The remove button follows the DisplayRemoveItemButton extra; with a persona it is
            // relabelled as remove tag.
            boolean showRemoveTag = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", false);
            removeItemButton.setVisibility(showRemoveTag ? View.VISIBLE : View.GONE);
            if (persona != null && showRemoveTag)
            {
                removeItemButton.setText(R.string.remove_tag);
            }

            // When the DisplayDeleteButton extra is true the delete button is hidden; when false
            // it shows unless the remove button shows.
            if (getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDeleteButton", false))
            {
                deleteButton.setVisibility(View.GONE);
            }
            else
            {
                deleteButton.setVisibility(showRemoveTag? View.GONE : View.VISIBLE);
            }

            // Defaults: share shown, keep hidden, download shown only for items not on the device,
            // favorite shown only in landscape, because in portrait the menu's favorite item
            // appears instead.
            shareButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true) ? View.VISIBLE : View.GONE);
            keepButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", false) ? View.VISIBLE : View.GONE);
            downloadButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", true) && !currentItem.isOnDevice() ? View.VISIBLE : View.GONE);
            favoriteButton.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", true) && isLandscape() ? View.VISIBLE : View.GONE);
            // Items without a cloud fileId read favorite state from the offline store; items with
            // one read SyncedFileTracker. Both are keyed by the local id.
            if (currentItem.fileId == null)
            {
                favoriteButton.setSelected(OfflineFavoriteStore.getInstance().isFavorite(currentItem.id));
            }
            else
            {
                favoriteButton.setSelected(SyncedFileTracker.getInstance().isSynced(currentItem.id));
            }
            // Edit appears only for non-GIF photos, with the image-editing feature resource on and
            // the DisplayEditButton extra not false.
            boolean showEditButton = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true);
            editButton.setVisibility((!currentItem.isPhoto() || currentItem.isGif() ||
                    !ResourceUtils.getBooleanResource(this, com.renratro.android.mediabackup.vault.att.R.bool.feature_image_editing) || !showEditButton ) ? View.GONE : View.VISIBLE);
        }

        // Passes the current item's own id, so the id check inside updateBackupStatus passes.
        updateBackupStatus(currentItem.id);
        // Makes the system call onPrepareOptionsMenu again, which rebuilds the menu for the new
        // item and orientation.
        invalidateOptionsMenu();
    }

    /**
     * Lifts the bottom container above the navigation bar in portrait and sets the margin to 0 in
     * any other orientation.
     */
    public final void updateBottomMargin(Configuration newConfig)
    {
        int bottomMargin = 0;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            bottomMargin = AppUtils.getNavigationBarHeight(this);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomCoordinatorView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        bottomCoordinatorView.setLayoutParams(lp);
    }

    /**
     * One listener shared by the action buttons; handleButtonClick tells them apart by identity.
     */
    @NonNull
    public View.OnClickListener createClickListener()
    {
        return this::handleButtonClick;
    }

    /**
     * Returns the fragment at the current index plus offset (-1, 0 or 1) through the adapter's
     * instantiateItem, which hands back the existing fragment when the pager holds one. Callers
     * keep the resulting index inside the list.
     */
    public final SyncItemViewerFragment getFragmentAt(int offset)
    {
        return (SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem() + offset);
    }

    public int getCurrentIndex()
    {
        return viewPager.getCurrentItem();
    }

    /**
     * Must run after setContentView. Throws IllegalStateException when either container is
     * missing; the buttons are expected to exist.
     */
    public void bindViews()
    {
        deleteButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_delete);
        removeItemButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_remove_item);
        shareButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_share);
        keepButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_keep);
        downloadButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_download);
        editButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_edit);
        favoriteButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_favorite);
        mediaActionsLayout = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_sync_item_swipe_viewer_media_actions);
        bottomCoordinatorView = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_sync_item_swipe_viewer_bottom_coordinator);

        if (mediaActionsLayout == null || bottomCoordinatorView == null)
        {
            throw new IllegalStateException("bottom and action layout not present!");
        }

        // Apps targeting API 35 or later get 40 pixels of extra bottom padding on the action bar.
        if (PermissionCheck.targetsAtLeast35(this))
        {
            mediaActionsLayout.setPadding(0, 0, 0, 40);
        }
        // The progress snackbar is pinned to the bottom with a 130 dp bottom margin, for example
        // 390 px at density 3.0, on a black background.
        progressSnackbar = Snackbar.make(bottomCoordinatorView, R.string.cloud_download_progress_message, Snackbar.LENGTH_INDEFINITE);
        View snackBarView = progressSnackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        int pixelOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        params.setMargins(0, 0, 0, pixelOffset);
        snackBarView.setLayoutParams(params);
        snackBarView.setBackgroundResource(com.renratro.android.mediabackup.vault.att.R.color.black_color);

        View.OnClickListener listener = createClickListener();

        deleteButton.setOnClickListener(listener);
        removeItemButton.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        keepButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
        editButton.setOnClickListener(listener);
        favoriteButton.setOnClickListener(listener);
    }

    /**
     * Drives where the favorite control appears: the bottom bar in landscape, the menu in
     * portrait.
     */
    public final boolean isLandscape()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Applies the tapped button's action to the item at the current index, after the same bounds
     * guard as refreshCurrentItemUi.
     */
    public final void handleButtonClick(View view)
    {
        if (mediaFileList == null || viewPager.getCurrentItem() > mediaFileList.size() - 1)
        {
            return;
        }
        final MediaFile current = mediaFileList.get(viewPager.getCurrentItem());

        if (view == shareButton)
        {
            backupItem(current);
        }
        else if (view == deleteButton)
        {
            deleteCurrentItem();
        }
        else if (view == editButton)
        {
            openInEditor(current);
        }
        else if (view == keepButton)
        {
            keepItem(current);
        }
        else if (view == downloadButton)
        {
            downloadItem(current);
        }
        else if (view == favoriteButton)
        {
            toggleFavorite(current);
        }
        else if (view == removeItemButton)
        {
            // With a persona, removal asks for confirmation first; a throwback removal happens at
            // once.
            if (persona != null)
            {
                showRemoveTagDialog(current);
            }
            else
            {
                removeFromThrowback(current);
            }
        }
    }

    /**
     * Fires when the system shows or hides the bars, so the bottom bar and snackbar follow
     * full-screen mode.
     */
    public final void onSystemUiVisibilityChanged(int visibility)
    {
        refreshCurrentItemUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 7923 results go to the callback stored by requestMediaDelete. Request code 1
        // with RESULT_OK is handled as an image-editor result. super is called for every result.
        if (requestCode == 7923 && activityResultCallback != null)
        {
            // The callback receives true only for RESULT_OK.
            activityResultCallback.onResult(resultCode == RESULT_OK);
        }
        else if (requestCode == 1 && resultCode == RESULT_OK)
        {
            // Reads the editor's result, which may carry a source Uri and an output Uri, each
            // scanned below when present.
            EditorSDKResult result = new EditorSDKResult(data);
            Uri source = result.getSourceUri();
            Uri output = result.getResultUri();

            if (source != null)
            {
                // Scan the source file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(source));
            }

            if (output != null)
            {
                // Scan the output file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(output));
            }

            Toast.makeText(this, getString(R.string.edited_image_saved), Toast.LENGTH_LONG).show(); // Show a hint for the user
            UiEventTracker.logActionPerformed(this, UIEventAction.ActionEditSuccess, UIEventScreen.EditView, null);

            // After the media scans, the edit event is logged and a sync run is requested.
            SyncWorker.requestSync(this, true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first undoes zoom on the page in view; only when nothing was zoomed does it leave the
     * screen.
     */
    @Override
    public void onBackPressed()
    {
        if (!((SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager,
                viewPager.getCurrentItem())).resetZoomIfZoomed())
        {
            super.onBackPressed();
        }
    }

    /**
     * Rotation moves the favorite control between bar and menu and changes the bottom margin, so
     * the UI is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        refreshCurrentItemUi();
    }

    /**
     * Setup order matters: the empty-list check comes before any view work, the adapter is set
     * before the start index, the handler exists before any scroll callback can post to it, and
     * bindViews runs before the first refresh, which reads the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSource = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        mFromBackupProgressScreen = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.FromBackupProgressScreen", false);

        mInitialItem = getIntent().getIntExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", 0);

        // Finishing here skips all setup, so the receiver and listener are never registered.
        if (mediaFileList == null || mediaFileList.isEmpty())
        {
            logger.error("List of media files on SyncItemSwipeViewerActivity.sMediaFileList is empty");
            finish();
            return;
        }

        setContentView(com.renratro.android.mediabackup.vault.att.R.layout.activity_sync_item_swipe_viewer);

        if (PermissionCheck.targetsAtLeast35(this))
        {
            WindowInsetsHelper.applyInsets(false, com.renratro.android.mediabackup.vault.att.R.id.activity_sync_item_swipe_viewer, this);
        }

        // Lays out behind the system bars in immersive mode; the system then toggles the
        // full-screen flag that refreshCurrentItemUi reads.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);

        // The first list item, not the one at mInitialItem, decides the backup-progress mode
        // further down.
        MediaFile currentItem = mediaFileList.get(0);

        // Customize custom layout for action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(com.renratro.android.mediabackup.vault.att.R.layout.details_action_bar);
            actionBar.setElevation(0);
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

            // The only place backupStatusView is assigned, so without an action bar it stays null.
            backupStatusView = actionBar.getCustomView().findViewById(com.renratro.android.mediabackup.vault.att.R.id.backup_status);
            TextView title = actionBar.getCustomView().findViewById(com.renratro.android.mediabackup.vault.att.R.id.actionbar_title);
            title.setVisibility(getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false) ? View.VISIBLE : View.GONE);
            final ImageButton backButton = findViewById(com.renratro.android.mediabackup.vault.att.R.id.actionbar_back_button);
            backButton.setOnClickListener(this::onBackClicked);

            final SyncItemSwipeViewerActivity activity = this;

            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, com.renratro.android.mediabackup.vault.att.R.drawable.actionbar_background_gradient));
            // The final background is black when not opened from the backup progress screen and
            // the app targets API 35 or later, and the gradient otherwise.
            if (!mFromBackupProgressScreen && PermissionCheck.targetsAtLeast35(activity))
            {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, com.renratro.android.mediabackup.vault.att.R.color.black_color));
            }
            else
            {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, com.renratro.android.mediabackup.vault.att.R.drawable.actionbar_background_gradient));
            }
        }

        viewPager = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_sync_item_swipe_viewer_view_pager);

        // Debounced settle action, posted on idle and cancelled if scrolling resumes.
        Runnable settleRunnable = () ->
        {
            onPageSettled();
        };
        viewPager.setAdapter(new SyncItemPagerAdapter(getSupportFragmentManager()));
        // Set before the listener is added, so the first page gets no onPageSelected; onCreate
        // refreshes and tracks it itself.
        viewPager.setCurrentItem(mInitialItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                refreshCurrentItemUi();
                // Logs a view only when the index is within the list.
                if (mediaFileList != null && viewPager != null && mediaFileList.size() > viewPager.getCurrentItem())
                {
                    trackMediaView(mediaFileList.get(viewPager.getCurrentItem()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int status)
            {
                // Idle marks a finished swipe: the position is recorded and preloading is
                // scheduled 500 ms later.
                if (status == ViewPager.SCROLL_STATE_IDLE)
                {
                    // Swipe has ended; we're settled on the final index.
                    mLastSettledPosition = getCurrentIndex();
                    mHandler.postDelayed(settleRunnable, 500);
                    mScrolling = true;
                }
                else if (mScrolling)
                {
                    // If a new drag/settle starts mid-debounce, kill the timer.
                    mHandler.removeCallbacks(settleRunnable);
                    mScrolling = false;
                }
            }
        });

        // Initialize the action helper
        actionHelper = new DeleteConfirmDialog(this, false, UIEventScreen.FullView, mSource);

        // Slide show support
        mHandler = new Handler();
        // The slideshow loop: startSlideShow posts this runnable, and advanceSlideShow reposts it.
        mHideRunnable = this::advanceSlideShow;

        // Buttons and the snackbar must exist before the first refresh uses them.
        bindViews();
        refreshCurrentItemUi();

        // Opened from backup progress: the bars are hidden, swiping is locked and the snackbar
        // dismissed.
        if (currentItem.isClickFromBackupProgessView())
        {
            bottomCoordinatorView.setVisibility(View.GONE);
            mediaActionsLayout.setVisibility(View.GONE);

            viewPager.setInteractive(false);

            progressSnackbar.dismiss();
        }

        // Listens for sync item updates and cloud download failures on the local broadcast
        // manager.
        mUpdateReceiver = new SyncItemUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemUpdated");
        intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, intentFilter);
        // Registration with ListenerRegistry, whose containsId onActionPerformed checks; removed
        // in onDestroy.
        ListenerRegistry.getInstance().addListener(this);

        showEditTooltipIfNeeded();
        if (mediaFileList != null && viewPager != null && mediaFileList.size() > viewPager.getCurrentItem())
        {
            trackMediaView(mediaFileList.get(viewPager.getCurrentItem()));
        }
        // Counts the viewer as opened once per successful onCreate.
        ViewerSessionTracker.onViewerOpened();
    }

    /**
     * Clears the static list and persona so a later launch needs fresh values, unregisters the
     * receiver and listener, and schedules sending face-tagging changes.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mediaFileList = null;
        persona = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        ListenerRegistry.getInstance().removeListener(this);
        FaceTaggingDataWorker.scheduleSendChanges();
    }

    /**
     * Reads the current item before checking the menu id, so it needs a non-null list with a valid
     * index.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MediaFile current = mediaFileList.get(viewPager.getCurrentItem());
        int itemId = item.getItemId();
        if (itemId == com.renratro.android.mediabackup.vault.att.R.id.action_slide_show)
        {
            startSlideShow();
            return true;
        }
        else if (itemId == com.renratro.android.mediabackup.vault.att.R.id.action_media_info)
        {
            openMediaInfo(current);
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving the screen always ends a running slideshow.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        stopSlideShow();
    }

    /**
     * Rebuilt on each invalidateOptionsMenu. Slideshow needs more than one item and its feature
     * resource; media info follows its feature resource; favorite becomes a custom image view
     * mirroring favoriteButton's state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (mediaFileList == null)
        {
            return super.onPrepareOptionsMenu(menu);
        }

        menu.clear();
        getMenuInflater().inflate(com.renratro.android.mediabackup.vault.att.R.menu.menu_media_details, menu);

        MenuItem slideShow = menu.findItem(com.renratro.android.mediabackup.vault.att.R.id.action_slide_show);
        slideShow.setVisible(mediaFileList.size() > 1 &&
                ResourceUtils.getBooleanResource(this, com.renratro.android.mediabackup.vault.att.R.bool.feature_slideshow));

        int currentItemIndex = viewPager.getCurrentItem();
        if (currentItemIndex >= 0 && currentItemIndex < mediaFileList.size())
        {
            MenuItem mediaInfo = menu.findItem(com.renratro.android.mediabackup.vault.att.R.id.action_media_info);
            mediaInfo.setTitle(getString(R.string.media_item_view_info));
            mediaInfo.setVisible(ResourceUtils.getBooleanResource(this, com.renratro.android.mediabackup.vault.att.R.bool.feature_media_info));

            MenuItem favorites = menu.findItem(com.renratro.android.mediabackup.vault.att.R.id.action_favorite);
            boolean showFavorites = getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", true);
            favorites.setVisible(showFavorites);
            if (showFavorites)
            {
                ImageView favoriteView = new ImageView(this);
                favoriteView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Padding is in raw pixels, not dp.
                favoriteView.setPadding(0, 16, 60, 0);
                FS.Resources_setImageResource(favoriteView, com.renratro.android.mediabackup.vault.att.R.drawable.favorite_selector);
                favoriteView.setSelected(favoriteButton.isSelected());
                favoriteView.setOnClickListener(view -> onFavoriteViewClicked(favorites, view));
                favoriteView.setClickable(true);

                favorites.setActionView(favoriteView);
                // Shown only in portrait; in landscape the bottom-bar favorite button is used
                // instead.
                favorites.setVisible(!isLandscape());
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-shows the action bar hidden by openMediaInfo or a slideshow and refreshes the buttons for
     * the current item.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.show();
        }

        refreshCurrentItemUi();
    }

    /**
     * Toggles through the bottom-bar button's state, then copies the result to the menu view so
     * both controls agree.
     */
    public final void onFavoriteViewClicked(MenuItem syncItem, View actionView)
    {
        toggleFavorite(mediaFileList.get(viewPager.getCurrentItem()));
        syncItem.getActionView().setSelected(favoriteButton.isSelected());
    }

    /**
     * Runs when the delete flow reports an action; the weekly goal is completed for any action. A
     * device delete of an item that is in the cloud or tracked by ListenerRegistry keeps it on
     * screen unless the RemoveItemsDeletedFromDeviceFromUI extra is true; every other action
     * removes the page.
     */
    public final void onActionPerformed(MediaFile mediaFile, UIEventAction action, ArrayList deletedItems)
    {
        String optimizationImageTag = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag");
        Context context = this.getApplicationContext();
        GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(context, optimizationImageTag, UIEventScreen.FullView);
        if (action == UIEventAction.DeviceDelete && (mediaFile.isOnCloud() || (ListenerRegistry.getInstance().containsId(mediaFile.id)))
                && !getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false))
        {
            refreshCurrentItemUi();
            return;
        }

        removeCurrentItem();
    }

    /**
     * A touch that the locked pager blocked ends the slideshow.
     */
    @Override
    public void onTouchBlocked()
    {
        stopSlideShow();
    }

    /**
     * Shows edit tooltip once on first loading edit button
     */
    public final void showEditTooltip()
    {
        TooltipFactory.createTextTooltip(findViewById(com.renratro.android.mediabackup.vault.att.R.id.button_edit), getString(R.string.edit_tooltip_message),
                        103, this)
                .show();
    }

    /**
     * Stores the callback before launching, so onActivityResult can route request code 7923 to it;
     * a new request replaces any earlier callback.
     */
    @Override
    public void requestMediaDelete(PendingIntent intent, PermissionActivity.ResultCallback callback)
    {
        activityResultCallback = callback;
        MediaDeleteLauncher.requestDelete(this, intent);
    }

    /**
     * Closes the sheet before removing the tag.
     */
    public final void confirmRemoveTag(BottomSheetDialog removeDialog, MediaFile mediaFile, View view)
    {
        removeDialog.dismiss();
        removeFromFamilyTag(mediaFile);
    }

    /**
     * Loads the current item and its direct neighbours, skipping videos
     */
    public final void preloadNeighbors()
    {
        if (mediaFileList == null) return;

        for (int i = -1; i < 2; i++)
        {
            if ((viewPager.getCurrentItem() + i <= mediaFileList.size() - 1)
                    && viewPager.getCurrentItem() + i >= 0)
            {
                MediaFile neighbor = mediaFileList.get(viewPager.getCurrentItem() + i);
                // Videos are skipped, so they do not start loading here.
                if (!neighbor.isVideo())
                {
                    SyncItemViewerFragment fragment = getFragmentAt(i);
                    fragment.startLoadTask();
                }
            }
        }
    }

    /**
     * Logs a full-view screen event with file type, source and backup-progress flag, adding
     * throwback parameters when the current tab setting is Throwback even if mSource is set. Then
     * stores the cloud fileId as the last viewed photo or video.
     */
    public final void trackMediaView(@NonNull MediaFile file)
    {
        Map<String, String> properties = new HashMap<>(3);
        properties.put("fileType", file.isPhoto() ? MediaType.Photo.getFileType() : MediaType.Video.getFileType());

        String tab = (String) UISetting.CurrentTab.getValue(this);
        if (mSource != null)
        {
            properties.put("source", mSource);
        }
        else
        {
            properties.put("source", tab);
        }

        // Calls equals on the tab setting, so that setting needs a value.
        if (tab.equals(UIEventScreen.Throwback.toString()))
        {
            properties.putAll(ThrowbackHelper.toAnalyticsParams(ThrowbackActivity.getCurrentItem()));
        }

        properties.put("FromBackupProgressScreen", mFromBackupProgressScreen.toString());
        UiEventTracker.logScreenShown(this, UIEventScreen.FullView, properties);

        if (file.fileId != null)
        {
            if (file.isPhoto())
            {
                UISetting.LastImageViewedFileId.setValue(this, file.fileId);
            }
            else if (file.isVideo())
            {
                UISetting.LastVideoViewedFileId.setValue(this, file.fileId);
            }
        }
    }

    /**
     * Removes the item at the current index and finishes when the list becomes empty. Example:
     * removing index 2 from 3 items leaves 2, and the index falls back to 1; removing index 0
     * keeps index 0, now showing the next item.
     */
    public final void removeCurrentItem()
    {
        if (mediaFileList == null)
        {
            return;
        }

        int currentItem = viewPager.getCurrentItem();

        mediaFileList.remove(currentItem);

        if (mediaFileList.size() == 0)
        {
            // No items remaining; leave this screen.
            finish();
        }
        else
        {
            if (currentItem == mediaFileList.size())
                currentItem--; // if last item deleted, show last item.

            try
            {
                // The adapter's POSITION_NONE makes the pager rebuild its pages, so no page shows
                // a removed item. Pager failures are logged and the refresh still runs.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(currentItem, true);
            }
            catch (Exception ex)
            {
                logger.error("Exception on SyncItemSwipeViewerActivity mViewPager notifyDataSetChanged " + ex);
            }

            refreshCurrentItemUi();
        }
    }

    /**
     * Updates the backup icon only when the item now shown still has oldId, so a late call for
     * another item does nothing. Items opened from backup progress are left alone; others show a
     * waiting icon when marked for upload and no icon otherwise.
     */
    public void updateBackupStatus(long oldId)
    {
        if (mediaFileList.size() == 0)
        {
            return;
        }

        int position = viewPager.getCurrentItem();
        if (mediaFileList == null || position >= mediaFileList.size())
        {
            return;
        }

        MediaFile file = mediaFileList.get(position);

        if (file.id != oldId)
        {
            return;
        }

        if (!file.isClickFromBackupProgessView() && backupStatusView != null)
        {
            // Tags the icon with the id it describes.
            backupStatusView.setTag(oldId);
            if (file.isForUpload())
            {
                FS.Resources_setImageResource(backupStatusView, com.renratro.android.mediabackup.vault.att.R.drawable.ic_backup_waiting_full_view);
            }
            else
            {
                backupStatusView.setImageDrawable(null);
            }
        }
    }

    /**
     * Reruns an action with the ids passed to requestDownload: 1 opens the editor and 2 backs up.
     * Other ids do nothing.
     */
    public void onToolbarAction(int id)
    {
        final MediaFile current = mediaFileList.get(viewPager.getCurrentItem());
        if (id == 1)
        {
            openInEditor(current);
        }
        else if (id == 2)
        {
            backupItem(current);
        }
    }

    /**
     * Offline shows the popup once but the download is still handed to actionHelper. A Download
     * already in progress for this item is skipped; otherwise the snackbar shows on start and the
     * UI refreshes on finish.
     */
    public final void downloadItem(MediaFile mediaFile)
    {
        if (!NetworkUtil.isConnected(this))
        {
            AppUtils.showNoNetworkPopupOnce(this);
        }

        if (mediaFile.fileOperation == FileOperation.Download && FileDownloadWorker.isDownloadRunning())
        {
            return;
        }

        DeleteConfirmDialog.SyncItemActionListener listener = new DeleteConfirmDialog.SyncItemActionListener()
        {
            @Override
            public void onFinished()
            {
                refreshCurrentItemUi();
            }

            @Override
            public void onStarted()
            {
                showSnackbar(true);
            }
        };
        actionHelper.download(mediaFile, listener);
    }

    /**
     * A failed cloud download refreshes the UI only when the worker has stopped, which hides the
     * snackbar. A sync update replaces the matching item in the list and, when that item is on
     * screen, reloads its page and refreshes.
     */
    public class SyncItemUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mediaFileList == null || mediaFileList.isEmpty())
            {
                return;
            }

            if ("com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed".equals(intent.getAction()))
            {
                if (!FileDownloadWorker.isDownloadRunning())
                {
                    refreshCurrentItemUi();
                }

                return;
            }

            MediaFile item = intent.getParcelableExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem");
            // Updates carrying a Download operation are ignored.
            if (item == null || item.fileOperation == FileOperation.Download)
            {
                return;
            }

            int size = mediaFileList.size();
            // Only the first item with the same id is replaced.
            for (int i = 0; i < size; ++i)
            {
                if (mediaFileList.get(i).id == item.id)
                {
                    mediaFileList.set(i, item);
                    break;
                }
            }

            int position = viewPager.getCurrentItem();
            // Reloads only when the updated item is the one in view; off-screen pages use the
            // replaced item once they are rebuilt.
            if (mediaFileList != null && mediaFileList.size() > position && mediaFileList.get(position).id == item.id)
            {
                SyncItemViewerFragment fragment = (SyncItemViewerFragment) ((SyncItemPagerAdapter) viewPager.getAdapter())
                        .instantiateItem(viewPager, position);
                fragment.startLoadTask();
                refreshCurrentItemUi();
            }
        }
    }

    /**
     * Pages come straight from the static list. Each page is a new fragment for that position's
     * item, and getItemPosition makes every page rebuild after a data change.
     */
    public class SyncItemPagerAdapter extends FragmentStatePagerAdapter
    {
        public SyncItemPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return mediaFileList == null ? 0 : mediaFileList.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            if (mediaFileList == null)
            {
                // An empty placeholder when the list was cleared while the pager still asks for
                // pages.
                return new Fragment();
            }
            SyncItemViewerFragment fragment = SyncItemViewerFragment.newInstance(mediaFileList.get(position));
            fragment.setPosition(position);
            // preload 1 items to the left & right
            fragment.setRefreshNeeded(Math.abs(position - mInitialItem) < 2);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object)
        {
            // Treating every page as changed makes notifyDataSetChanged recreate pages, so
            // removals show the right items.
            return POSITION_NONE;
        }
    }
}
