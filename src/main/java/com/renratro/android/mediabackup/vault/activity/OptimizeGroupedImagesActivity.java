/*
 * Shows one group of images from OptimizeStorageCache, chosen by the image-tag intent extra, in a
 * fragment where the user can select items to keep or delete. Once the fragment reports its view
 * ready, this activity listens to its adapter, and the selection callbacks show or hide the bottom
 * keep/delete bar, swap the toolbar scroll flags and relabel the select/cancel text. After a push
 * launch the activity also observes the cache: the first notification runs updateTitle, which sets
 * the title from the cached group or leaves the screen if the group is empty, then stops
 * observing. A pending delete intent passed to requestMediaDelete is launched, and its outcome
 * reaches the stored callback through onActivityResult.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.fragment.OptimizeGroupedImagesFragment;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;
import com.renratro.android.obfuscated.UploadAnalytics;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.MediaDeleteLauncher;
import com.renratro.android.obfuscated.ActivityResultRequester;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.UiEventTracker;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OptimizeGroupedImagesActivity extends AppCompatActivity implements Observer, PlaybackListener, ActivityResultRequester {
    public TextView rightTitle;
    public ImageButton cancelButton, backButton;
    public TextView titleView;
    public Toolbar toolbar;
    public OptimizeGroupedImagesFragment fragment;
    public View bottomButton;
    public Button keepButton, deleteButton;
    /**
     * AppBarLayout scroll flags read from the toolbar's parent in onCreate; setToolbarTitle and
     * onFinished restore them after onStateChanged replaces them with enter-always while
     * selecting.
     */
    public int scrollFlags;
    /**
     * Set by requestMediaDelete and read in onActivityResult; only the latest request's callback
     * is kept, so a second request made before the first result arrives replaces it.
     */
    public ActivityResultRequester.ResultCallback resultCallback = null;
    public String imageTag;
    /**
     * Decides whether this activity registers as a cache observer in onCreate, and so whether
     * onBackPressed and onDestroy remove it again.
     */
    public boolean launchedFromPush;
    public String source;
    public String screenTitle;

    private void clearSelection() {
        fragment.getAdapter().clearSelection();
    }

    /**
     * Click handler for the right-hand toolbar text: in selection mode it clears the selection,
     * otherwise it selects every item, so one view acts as both select and cancel, with its label
     * swapped in onStateChanged and onFinished.
     */
    private void toggleSelection(View v) {
        if (fragment.getAdapter().isSelectionMode()) {
            clearSelection();
        } else {
            fragment.getAdapter().selectAll();
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Logs the tap with totals of the selected files, then hands those files to the confirm
     * dialog; onDeleteFinished runs as the dialog's completion callback.
     */
    private void onDeleteClicked(View v) {
        List<MediaFile> selectedImages = fragment.getAdapter().getSelectedItems();
        trackEvent(selectedImages, UIView.OptimizeStorageDelete);

        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this, true, UIEventScreen.OptimizeStorageCategory, source);
        confirmDialog.confirm(selectedImages, this::onDeleteFinished);
    }

    private void onKeepClicked(View v) {
        // The event is logged before clearSelection so its totals reflect the current selection.
        trackEvent(fragment.getAdapter().getSelectedItems(), UIView.OptimizeStorageKeep);
        clearSelection();
        fragment.getAdapter().keepAllFiles(new ArrayList<>(fragment.getAdapter().getSelectedItems()));
    }

    @Override
    public void onIndexChanged(int newPosition) {
    }

    /**
     * Runs through the fragment's view-ready listener rather than in onCreate, because the
     * fragment is only committed at the end of onCreate.
     */
    public final void onFragmentReady() {
        fragment.getAdapter().addSelectionListener(this);
    }

    /**
     * Completes the weekly goal tied to this image tag whenever the dialog reports completion; the
     * action and the deleted items are not used.
     */
    public final void onDeleteFinished(UIEventAction uiEventAction, ArrayList<MediaFile> selectedItems) {
        GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(getApplicationContext(), imageTag,
                UIEventScreen.OptimizeStorage);
    }

    /**
     * Runs on the main thread, posted from update. A missing group, or one with a zero count or
     * zero size, leaves the screen through onBackPressed; otherwise the cached title replaces the
     * one from the intent. The observer is removed in both cases, so only the first cache
     * notification is handled.
     */
    public final void updateTitle() {
        GroupData data = OptimizeStorageCache.getInstance().getGroupData(imageTag);
        if (data == null || data.getCount() == 0 || data.getSize() == 0) {
            onBackPressed();
        } else {
            screenTitle = OptimizeStorageCache.getInstance().getGroupData(imageTag).getTitle();
            setToolbarTitle(screenTitle);
        }
        OptimizeStorageCache.getInstance().deleteObserver(this);
    }

    /**
     * Builds totals from the given files, adds the image tag as screenCategory and the source when
     * present, and logs a button press for the given view on the category screen.
     */
    public final void trackEvent(List<MediaFile> selectedItems, UIView uiView) {
        HashMap<String, String> properties = UploadAnalytics.buildTotalsMapFromList(selectedItems);
        properties.put("screenCategory", imageTag);
        if (source != null) {
            properties.put("source", source);
        }
        UiEventTracker.logButtonPressedWithMap(this, uiView, UIEventScreen.OptimizeStorageCategory, properties);
    }

    /**
     * Restores the original scroll flags and shows the back button in place of the cancel button,
     * with the title aligned to the start.
     */
    public void setToolbarTitle(@NonNull String title) {
        ((AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams()).setScrollFlags(scrollFlags);
        titleView.setText(title);
        cancelButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        ((Toolbar.LayoutParams) titleView.getLayoutParams()).gravity = Gravity.START;
    }

    @Override
    public void onActivityResult(int i, int j, @Nullable Intent intent) {
        super.onActivityResult(i, j, intent);
        // Only request code 7923 is handled; the callback gets true for RESULT_OK and false for
        // any other result code, such as a cancel.
        switch (i) {
            case 7923:
                if (resultCallback != null) {
                    resultCallback.onResult(j == RESULT_OK);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A press while selecting only leaves selection mode and is consumed.
        if (fragment.clearSelectionIfActive()){
            return;
        }
        // If the adapter launches a summary screen, the activity stays open; otherwise a push
        // launch unregisters its observer before the normal back handling runs.
        if (!fragment.getAdapter().launchSummaryIfDone(true)) {
            if (launchedFromPush) {
                OptimizeStorageCache.getInstance().deleteObserver(this);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize_grouped_images);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_optimize_grouped_images);
        toolbar = findViewById(R.id.activity_main_toolbar);
        titleView = findViewById(R.id.activity_main_toolbar_title);
        cancelButton = findViewById(R.id.activity_main_multiselect_cancel_button);
        backButton = findViewById(R.id.toolbar_back_button);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);
        bottomButton = findViewById(R.id.activity_optimize_grouped_images_button);
        keepButton = findViewById(R.id.detected_images_button_keep);
        deleteButton = findViewById(R.id.detected_images_button_delete);
        scrollFlags = ((AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams()).getScrollFlags();
        rightTitle = findViewById(R.id.activity_main_toolbar_title_right);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this::toggleSelection);

        // A null intent or a missing extra both count as a push launch, because the extra defaults
        // to true.
        launchedFromPush = getIntent() == null
                || getIntent().getBooleanExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", true);
        imageTag = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag");
        source = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source");
        screenTitle = getIntent().getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle");

        if (savedInstanceState != null) {
            // remove old fragment if activity restarted
            getFragmentManager().executePendingTransactions();
            Fragment oldFragment = getFragmentManager()
                    .findFragmentById(R.id.similar_images_frame);
            if (oldFragment != null) {
                getFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
        }
        if (launchedFromPush) {  //if activity launched directly from push notification, then need to register observer to check when data ready to fill title
            OptimizeStorageCache.getInstance().addObserver(this);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment replaces whatever occupies the frame on every create, including after
        // recreation.
        fragment = OptimizeGroupedImagesFragment.newInstance(imageTag, launchedFromPush, source);
        fragment.setViewReadyListener(this::onFragmentReady);
        fragmentManager.beginTransaction()
                .replace(R.id.similar_images_frame, fragment)
                .commit();

        backButton.setOnClickListener(this::onBackClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        keepButton.setOnClickListener(this::onKeepClicked);
        // The intent's title is shown at once; after a push launch, updateTitle may replace it
        // with the cached title.
        setToolbarTitle(screenTitle);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; removing an observer that updateTitle already
        // removed has no effect.
        if (launchedFromPush) {
            OptimizeStorageCache.getInstance().deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRangeChanged(int selectedCount, int totalCount) {
        // enable buttons if selection done
        boolean enabled = selectedCount > 0;
        keepButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        // set amount to number of selected items
        String keepString = getString(enabled ?
                com.renratro.android.mediabackup.vault.R.string.keep_photos_button_text
                : com.renratro.android.mediabackup.vault.R.string.keep_button_text, selectedCount);
        String deleteString = getString(enabled ?
                com.renratro.android.mediabackup.vault.R.string.delete_photos_button_text
                : com.renratro.android.mediabackup.vault.R.string.delete_text, selectedCount);
        keepButton.setText(keepString);
        deleteButton.setText(deleteString);
    }

    @Override
    public void requestMediaDelete(PendingIntent intent, ActivityResultRequester.ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        MediaDeleteLauncher.requestDelete(this, intent);
    }

    @Override
    public void onStateChanged(boolean isSelectionMode) {
        bottomButton.setVisibility(View.VISIBLE);
        ((AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        onRangeChanged(0, 0);
        rightTitle.setText(com.renratro.android.mediabackup.vault.R.string.blurry_images_multiselect_cancel);
    }

    @Override
    public void update(Observable observable, Object o) {
        new Handler(Looper.getMainLooper()).post(this::updateTitle);
    }

    @Override
    public void onFinished() {
        bottomButton.setVisibility(View.GONE);
        ((AppBarLayout.LayoutParams) findViewById(R.id.parent_toolbar).getLayoutParams()).setScrollFlags(scrollFlags);
        rightTitle.setText(com.renratro.android.mediabackup.vault.R.string.media_thumbnail_select);
    }

}
