/*
 * Shows one style transfer result: a styled image over the original photo, a list of styles and
 * share and save buttons. onCreate reads a StyleTransfer from the intent, finishing if it is
 * absent, then wires the views and starts the adapter load. Picking a style through
 * onStyleSelected loads that style's image after a delay and fades it in, and the original is then
 * loaded lazily behind it. Long pressing the styled image fades it out to reveal the original
 * until the finger lifts. Saving copies the style to the gallery, scans it and requests a sync;
 * isSavedFile caches per path whether the sync database already holds a matching file.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.AnimationEndCallback;
import com.renratro.android.obfuscated.DeleteConfirmDialog;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.DialogContent;
import com.renratro.android.obfuscated.ErrorDialog;
import com.renratro.android.obfuscated.FeedbackDialog;
import com.renratro.android.obfuscated.FeedbackRepository;
import com.renratro.android.obfuscated.FileDigestUtils;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.MediaScanner2;
import com.renratro.android.obfuscated.MediaShareLauncher;
import com.renratro.android.obfuscated.ScreenViewTracker;
import com.renratro.android.obfuscated.StyleTransferAdapter;
import com.renratro.android.obfuscated.StyleTransferFiles;
import com.renratro.android.obfuscated.ThumbnailGenerator;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleTransferActivity extends AppCompatActivity
        implements View.OnClickListener, StyleTransferAdapter.StyleSelectionListener {

    public ImageView styleImageView;
    public ImageView originalImageView;
    public Animation throwbackFadeAnimation;
    public Animation touchReleaseAnimation;
    public Animation fadeInAnimation;
    public View shareButton;
    public View saveButton;
    /**
     * True between a long press and the following release or cancel, so the release animation
     * plays only after a long press.
     */
    public boolean originalShown;
    /**
     * Stops loadOriginalImage from reloading; onStyleSelected clears it when the original view is
     * given a placeholder drawable.
     */
    public boolean originalLoaded;
    public MediaFile mediaFile;
    public StyleTransfer styleTransfer = null;
    /**
     * Keyed by the absolute path of the selected style file; created in onCreate with one slot per
     * style.
     */
    public Map<String, Boolean> fingerprintCache = null;
    public StyleTransferAdapter styleAdapter;
    /**
     * Stays true until the adapter reports a nonzero header height; onConfigurationChanged sets it
     * again so the list is measured once more.
     */
    public boolean firstLayout = true;
    /**
     * The first styled image waits 750 ms before loading, and every later one loads at once.
     */
    public boolean animateThumbnail = true;


    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Called on every layout pass; the firstLayout check limits the work to passes where the
     * background has a height and the adapter header is not measured yet.
     */
    private void updateAdapterHeight(View v) {
        if (firstLayout && v.getHeight() > 0) {
            styleAdapter.updateAvailableHeight(v.getHeight());
            styleAdapter.notifyDataSetChanged();

            firstLayout = styleAdapter.getHeaderHeight() == 0;
        }
    }

    /**
     * Hashes the selected style file and looks in the sync database for a file with the same
     * fingerprint, the given name and the same size. A result is cached per path, but an exception
     * returns false without caching, so the next call tries again.
     */
    public final boolean isSavedFile(String fileName) {
        File file = StyleTransferFiles.getStyleFile(this, styleTransfer, styleAdapter.getSelectedStyle(), true);

        if (fingerprintCache.containsKey(file.getAbsolutePath())) {
            return fingerprintCache.get(file.getAbsolutePath());
        }

        try {
            String fingerprint = FileDigestUtils.hashFile(file);
            long fileSize = file.length();

            FileSyncDatabase db = FileSyncDatabase.getInstance(this);

            // Arguments follow the placeholder order, with the size passed as a decimal string.
            List<MediaFile> items = db.queryFiles(
                    "Fingerprint = ? AND FileName = ? AND FileSize = ?",
                    new String[]{fingerprint, fileName, String.valueOf(fileSize)},
                    null,
                    false);

            boolean isExisting = items.size() > 0;
            fingerprintCache.put(file.getAbsolutePath(), isExisting);

            return isExisting;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Loads the file as a centre-cropped square of imageSize pixels and fades it in over 1500 ms.
     * When the fade ends, the original is loaded behind it so a long press can show it. The
     * listener replaces any earlier one on the shared animation.
     */
    public final void loadThumbnailWithFade(File file, int imageSize, ImageView imageView) {
        Glide.with(this)
                .load(file.getAbsolutePath())
                .apply(new RequestOptions().override(imageSize, imageSize))
                .centerCrop()
                .into(imageView);

        animateThumbnail = false;
        styleImageView.startAnimation(fadeInAnimation);
        fadeInAnimation.setAnimationListener(new AnimationEndCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadOriginalImage();
            }
        });
    }

    /**
     * Makes sure the original is loaded, logs the event and fades the styled image out over 750
     * ms. Returning true consumes the long click.
     */
    public final boolean onOriginalLongPress(View view) {
        loadOriginalImage();
        originalShown = true;

        // Track analytics event
        UiEventTracker.logActionPerformed(
                this,
                UIEventAction.OriginalImageShown,
                UIEventScreen.StyleTransfer,
                StyleTransferFiles.createAnalyticsParams(styleTransfer, styleAdapter.getSelectedStyle()));

        styleImageView.startAnimation(throwbackFadeAnimation);

        return true;
    }

    public final boolean onOriginalTouch(View view, MotionEvent motionEvent) {
        // The event is passed to the view itself so its long click detection keeps running;
        // returning false leaves it unconsumed.
        view.onTouchEvent(motionEvent);

        // A release or a cancel after a long press brings the styled image back with the 500 ms
        // animation.
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                && originalShown) {
            originalShown = false;
            styleImageView.startAnimation(touchReleaseAnimation);
        }

        return false;
    }

    /**
     * Both image views must sit in a RelativeLayout for this cast to succeed.
     */
    public final void loadImageInto(File file, ImageView imageView) {
        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams)
                imageView.getLayoutParams();

        // Get full available image dimension
        int availableSize;
        if (DeviceUtils.isTablet(this))
            availableSize = getResources().getDisplayMetrics().heightPixels;
        else
            availableSize = getResources().getDisplayMetrics().widthPixels;
        // The side of the square image is the available size minus the start and end margins, for
        // example 1080 − 24 − 24 = 1032 pixels.
        int imageSize = availableSize - layoutParams.getMarginEnd() - layoutParams.getMarginStart();

        // The style image is loaded after a delay and faded in, unless the screen is gone by then.
        if (imageView == styleImageView) {
            // The isDestroyed check skips the load when the screen has closed before the delay
            // ends.
            styleImageView.postDelayed(() -> {
                        if (!isDestroyed()) {
                            loadThumbnailWithFade(file, imageSize, imageView);
                        }
                    },
                    animateThumbnail ? 750 : 0);
        } else {
            Glide.with(this)
                    .load(file.getAbsolutePath())
                    .apply(new RequestOptions().override(imageSize, imageSize))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Looks up the media file by styleTransfer.fileId when none is held yet. It then tries the
     * stored path, then the downloaded temp copy, then a thumbnail. When no record is found it
     * returns without setting originalLoaded, so a later call queries the database again.
     */
    public final void loadOriginalImage() {
        if (originalLoaded) {
            return;
        }

        if (mediaFile == null) {
            mediaFile = FileSyncDatabase.getInstance(this).getFileByMediaFile(styleTransfer.fileId);
        }

        if (mediaFile == null) {
            return;
        }

        File file = new File(mediaFile.path);
        // Fall back to the downloaded copy when the local file is missing.
        if (!file.exists()) {
            file = MediaDownloader.DownloadHelper.getTempFile(this, mediaFile);
        }

        // Otherwise fall back to a thumbnail.
        if (!file.exists()) {
            file = ThumbnailGenerator.getThumbnailFile(this, mediaFile);
        }

        loadImageInto(file, originalImageView);
        originalLoaded = true;
    }

    /**
     * The button is enabled only when the gallery file does not exist and the sync database has no
     * matching entry.
     */
    public final void updateSaveButton() {
        File saveFile = StyleTransferFiles.getGalleryFile(this, styleAdapter.getSelectedStyle(), styleTransfer);
        saveButton.setEnabled(!saveFile.exists() && !isSavedFile(saveFile.getName()));
    }

    public final void showSaveError(boolean isShare, StyleTransfer.Style selectedStyle) {
        // Picks the share or save failure title; the message and the button text are the same in
        // both cases.
        int messageId = isShare
                ? com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_share_failed_title
                : com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_title;

        UiEventTracker.logDialogShownWithMap(
                this,
                isShare ? UIView.ShareFailed : UIView.SaveFailed,
                UIEventScreen.StyleTransfer,
                StyleTransferFiles.createAnalyticsParams(styleTransfer, selectedStyle));

        DialogContent errorContent = new DialogContent();
        errorContent.iconResId = R.drawable.ic_popup_error;
        errorContent.title = getString(messageId);
        errorContent.message = getString(com.renratro.android.mediabackup.vault.R.string.throwback_video_generation_failed_message);
        errorContent.rightButtonText = getString(com.renratro.android.mediabackup.vault.R.string.generic_dialog_okay);
        new ErrorDialog(this, null, errorContent).show();
    }

    /**
     * Called by the adapter when a style is chosen.
     */
    @Override
    public void onStyleSelected(StyleTransfer.Style style) {
        updateSaveButton();

        // If an original is already shown, the current styled drawable takes its place and
        // originalLoaded is cleared. The real original is reloaded once the new style's fade ends.
        if (originalImageView.getDrawable() == null) {
            loadOriginalImage();
        } else {
            originalImageView.setImageDrawable(styleImageView.getDrawable());
            originalLoaded = false;
        }

        loadImageInto(StyleTransferFiles.getStyleFile(this, styleTransfer, style, true), styleImageView);

        // Track analytics event
        UiEventTracker.logActionPerformed(
                this,
                UIEventAction.ThumbnailSelected,
                UIEventScreen.StyleTransfer,
                StyleTransferFiles.createAnalyticsParams(styleTransfer, style));
    }

    @Override
    public void onBackPressed() {
        // The feedback dialog appears at most once, tracked by the StyleTransferFeedbackShown
        // setting, and only when cached feedback exists for this transfer.
        if (styleTransfer.feedbackId != null &&
                !(boolean) UISetting.StyleTransferFeedbackShown.getValue(this)) {
            Feedback feedback = FeedbackRepository.readCachedFeedback(styleTransfer.feedbackId);
            if (feedback != null) {

                FeedbackDialog dialog = new FeedbackDialog(
                        this,
                        feedback,
                        UIView.GiveFeedback,
                        UIEventScreen.StyleTransfer,
                        StyleTransferActivity.this::finish,
                        StyleTransferFiles.createAnalyticsParams(styleTransfer, null)
                );
                dialog.show();

                UISetting.StyleTransferFeedbackShown.setValue(this, true);
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Serves both buttons; any view other than shareButton is treated as save.
     */
    @Override
    public void onClick(View view) {
        boolean isShare = (view == shareButton);
        StyleTransfer.Style selectedStyle = styleAdapter.getSelectedStyle();

        // Track analytics event
        UiEventTracker.logButtonPressedWithMap(
                this,
                isShare ? UIView.Share : UIView.Save,
                UIEventScreen.StyleTransfer,
                StyleTransferFiles.createAnalyticsParams(styleTransfer, selectedStyle));

        File file = StyleTransferFiles.getStyleFile(this, styleTransfer, selectedStyle, true);

        ScreenViewTracker.trackScreen(this, UIEventScreen.StyleTransfer);

        // Sharing needs the style file to exist already; if it is missing, the share error dialog
        // is shown.
        if (isShare) {
            if (file.exists()) {
                MediaShareLauncher mediaShareLauncher = new MediaShareLauncher(this, true, UIEventScreen.StyleTransfer);
                mediaShareLauncher.shareFile(this, file);
            } else {
                showSaveError(true, selectedStyle);
            }
        } else {
            // A null result means the gallery copy failed; on success the file is scanned, a sync
            // is requested and a confirmation message is shown.
            File saveFile = StyleTransferFiles.saveStyleToGallery(this, selectedStyle, styleTransfer);
            if (saveFile != null) {
                // Track analytics event
                UiEventTracker.logActionPerformed(
                        this,
                        UIEventAction.ActionSave,
                        UIEventScreen.StyleTransfer,
                        StyleTransferFiles.createAnalyticsParams(styleTransfer, selectedStyle));

                new MediaScanner2().scanFile(this, saveFile.getAbsolutePath(), null);
                SyncWorker.requestSync(this, true);
                DeleteConfirmDialog.showMessage(this, com.renratro.android.mediabackup.vault.R.string.style_transfer_save_message, null);
            } else {
                showSaveError(false, selectedStyle);
            }

            // Runs after every save attempt, so a successful save disables the button.
            updateSaveButton();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The images are sized from the display, so they are reloaded after a configuration
        // change. loadOriginalImage returns at once if the original is already loaded.
        firstLayout = true;
        loadOriginalImage();
        loadImageInto(
                StyleTransferFiles.getStyleFile(this, styleTransfer, styleAdapter.getSelectedStyle(), true),
                styleImageView);
        styleAdapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_style_transfer);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_style_transfer_scroll_view);

        // With no StyleTransfer in the intent the screen closes, and the return stops setup before
        // any view uses the missing data.
        styleTransfer = (StyleTransfer) getIntent().getSerializableExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.StyleTransfer");

        if (styleTransfer == null) {
            finish();
            return;
        }

        // Setup main toolbar
        TextView titleView = findViewById(R.id.activity_main_toolbar_title);
        titleView.setText(styleTransfer.title);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        ImageButton backButton = findViewById(R.id.toolbar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClicked);

        styleImageView = findViewById(R.id.activity_style_transfer_image);
        originalImageView = findViewById(R.id.activity_style_transfer_image_original);
        throwbackFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.throwback_fade);
        // These durations override the animation resources: 750 ms to reveal the original, 500 ms
        // to restore the style and 1500 ms for the first fade-in.
        throwbackFadeAnimation.setDuration(750);
        touchReleaseAnimation = AnimationUtils.loadAnimation(this, R.anim.tab_fragment_fade_in);
        touchReleaseAnimation.setDuration(500);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.tab_fragment_fade_in);
        fadeInAnimation.setDuration(1500);
        View.OnLongClickListener originalImageLongClick = this::onOriginalLongPress;
        View.OnTouchListener originalImageTouch = this::onOriginalTouch;

        // Track analytics event
        UiEventTracker.logScreenShown(
                this,
                UIEventScreen.StyleTransfer,
                StyleTransferFiles.createAnalyticsParams(styleTransfer, null));

        styleImageView.setOnLongClickListener(originalImageLongClick);
        styleImageView.setOnTouchListener(originalImageTouch);

        shareButton = findViewById(R.id.activity_style_transfer_share_button);
        saveButton = findViewById(R.id.activity_style_transfer_save_button);

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        View espScrollBackground = findViewById(R.id.activity_style_transfer_animation);
        RecyclerView recyclerView = findViewById(R.id.activity_style_transfer_recycler_view);
        // Turns off nested scrolling for the list inside the screen's scroll view.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Created before the adapter, which receives this activity as its selection listener.
        fingerprintCache = new HashMap<>(styleTransfer.styles.size());

        recyclerView.setAdapter(styleAdapter = new StyleTransferAdapter(this, styleTransfer, this));
        // The listener is never removed; updateAdapterHeight ignores the passes it does not need.
        espScrollBackground.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> updateAdapterHeight(espScrollBackground));
        styleAdapter.startLoad();
    }
}
