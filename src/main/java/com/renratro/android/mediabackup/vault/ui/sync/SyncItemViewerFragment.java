/*
 * Shows one backed-up media item inside a swipe viewer and loads its best available image off the
 * main thread. A MediaLoadTask runs on a shared three-thread pool once the layout is first
 * measured. It either reads the on-device file or resolves, optionally downloads and verifies a
 * cached copy, falling back to a thumbnail, and hands the path to Glide. Videos and live photos
 * get a watermark that opens an external player, while motion photos play their embedded clip in a
 * MediaPlayer on a SurfaceView with cross-fades. The flags destroyed, isLoading, seekRequested and
 * retryPending are shared between the fragment and its task.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.ZoomableImageView;
import com.renratro.android.obfuscated.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renratro.android.obfuscated.FaceImageLoader;
import com.renratro.android.obfuscated.FileSyncDatabase;
import com.renratro.android.obfuscated.Glides;
import com.bumptech.glide.RequestManager;
import com.renratro.android.obfuscated.LivePhotoUtils;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.NetworkUtil;
import com.bumptech.glide.request.BaseRequestOptions;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.SingleTapListener;
import com.renratro.android.obfuscated.FileDigestUtils;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.ThumbnailGenerator;
import com.renratro.android.obfuscated.ThumbnailOptions;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncItemViewerFragment extends Fragment implements SingleTapListener {

    /**
     * Static, so every instance of this fragment shares it and at most three load tasks run at the
     * same time across all pages.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Logger logger = LoggerFactory.getLogger(SyncItemViewerFragment.class);
    private ZoomableImageView imageView;
    private MediaFile mediaFile;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private Button playButton;
    /**
     * Set in onDestroyView and read through the task's isAborted, so a download running on the
     * pool can see that the view is gone.
     */
    private boolean destroyed;
    private View loadingView;
    /**
     * Guards startLoadTask against starting a second task. It is set before a download in
     * doInBackground and cleared in onPostExecute.
     */
    private boolean isLoading;
    private AsyncTask loadTask;
    private View decorView;
    private boolean autoPlay;
    private boolean motionPhotoEnabled;
    private RequestManager requestManager;
    /**
     * This page's index in the swipe viewer, compared with the activity's current index before a
     * seek or a pending playback is acted on.
     */
    private int position;
    private boolean refreshNeeded;

    /**
     * Set by requestDownload so the next load downloads even for non-photos, and so its result is
     * forwarded to the activity's toolbar action.
     */
    private boolean seekRequested;
    private int seekPosition;
    /**
     * Set when playVideo finds no usable cached file. It forces a download and makes onPostExecute
     * call playVideo again afterwards.
     */
    private boolean retryPending;

    /**
     * The argument key must match the one read back in onCreate, which is where mediaFile is
     * restored from.
     */
    public static SyncItemViewerFragment newInstance(MediaFile mediaFile) {
        SyncItemViewerFragment fragment = new SyncItemViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile", mediaFile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps a most-recent-first CSV list of file ids whose full-size temp files stay cached. A
     * known id moves to the front, and entries from index 10 onward are removed and have their
     * temp files deleted. For example, with twelve stored ids and the given id at index 5, that id
     * moves to the front and the ids now at indexes 10 and 11 are aged off. Static synchronized so
     * concurrent load tasks cannot interleave the read-modify-write of the setting.
     */
    private static synchronized void recordCachedId(@NonNull Context context, String cachedId) {
        boolean success = false;
        String csvIdString = (String) UISetting.FullScreenCachedIdsCsv.getValue(context);
        List<String> recentIds;
        if (csvIdString == null) {
            recentIds = new ArrayList<>(1);
        } else {
            recentIds = new ArrayList<>(Arrays.asList(csvIdString.split(",")));
        }
        if (recentIds.remove(cachedId)) {
            recentIds.add(0, cachedId);
            success = true;
        }
        // Trimming runs before a new id is prepended, so only ids already in the list are aged off
        // here.
        while (recentIds.size() > 10) {
            String ageOff = recentIds.remove(10);
            MediaFile mediaFile = FileSyncDatabase.getInstance(context).getFileByMediaFile(ageOff);
            if ((mediaFile != null)) {
                MediaDownloader.DownloadHelper.deleteTempFile(context, mediaFile);
            }
        }
        if (!success) {
            // the new id is not in the list
            recentIds.add(0, cachedId);
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String id : recentIds) {
            stringBuilder.append(id);
            stringBuilder.append(',');
        }
        // Drops the trailing comma added after the last id.
        UISetting.FullScreenCachedIdsCsv.setValue(context, stringBuilder.substring(0, stringBuilder.length() - 1));
    }

    /**
     * Only used for items opened from the backup progress view. It replaces the title with a
     * custom layout whose back button finishes the activity.
     */
    private void setupActionBar() {
        AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View customNav = LayoutInflater.from(getContext()).inflate(R.layout.layout_actionbar, null, true);
        actionBar.setCustomView(customNav, layoutParams);
        actionBar.setBackgroundDrawable(null);
        TextView titleTV = actionBar.getCustomView().findViewById(R.id.toolbar_title);
        ImageButton backButton = customNav.findViewById(R.id.toolbar_back_button);
        // The custom view's parent is the support Toolbar. Zeroing its content insets lets the
        // custom layout span the full width.
        Toolbar toolbar = (Toolbar) customNav.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);
        backButton.setOnClickListener(v -> finishActivity(v));
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(com.renratro.android.mediabackup.vault.R.string.new_backup_activity_title));
        // Posted because the custom view has no measured height until after the next layout pass.
        postImageMargins(customNav);
    }

    private void postImageMargins(View customNav) {
        customNav.post(() -> applyImageMargins(customNav));
    }

    /**
     * Resets the bottom margin from the dimension resource each time, so repeated configuration
     * changes do not add the navigation bar height twice. In portrait the navigation bar height is
     * added on top.
     */
    private void updatePlayButtonMargin(@NonNull Configuration config) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.play_motion_button_margin_bottom);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int navigationBarHeight = AppUtils.getNavigationBarHeight(requireActivity());
            layoutParams.bottomMargin += navigationBarHeight;
        }
        playButton.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing for files not flagged as motion photos. Any exception from stopping or
     * releasing the player is logged and swallowed.
     */
    private void releaseMotionPlayer() {
        if (!mediaFile.isMotionPhoto) return;
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            logger.error("Exception in closing motion player.");
        }
    }

    /**
     * Applies only when the motion photo feature is on and the item is a plain photo, not a live
     * photo. The XMP offset read from the file marks it as a motion photo. A missing file or an
     * unparsable number is caught and logged as a warning.
     */
    private void applyMotionPhotoOffset(@NonNull String path) {
        if (!motionPhotoEnabled || mediaFile.isLivePhoto() || !mediaFile.isPhoto())
            return;
        try {
            String offsetStr = LivePhotoUtils.readXmpOffset(path);
            if (offsetStr!=null) {
                mediaFile.setAsMotionPhoto(Long.parseLong(offsetStr));
            }
        } catch (Exception e) {
            logger.warn("File does not exist.");
        }
    }

    /**
     * Returns true when it consumed the action by resetting zoom, so a caller can fall back to its
     * own handling otherwise.
     */
    public boolean resetZoomIfZoomed() {
        if (imageView != null && imageView.isZoomed()) {
            imageView.resetZoom();
            return true;
        }
        return false;
    }

    /**
     * Hides the status and navigation bars while keeping the layout flags, so content does not
     * shift when the bars return.
     */
    private void enterFullscreen() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The black background and immersive insets are applied only when media access is granted.
        if (PermissionCheck.checkMediaAccess(requireContext())) {
            decorView.setBackgroundResource(R.color.black_color);
            WindowInsetsHelper.setImmersive(true, R.id.activity_sync_item_swipe_viewer, requireActivity());
        }
    }

    /**
     * Keeps the same layout flags as fullscreen but drops the hide flags, so the bars reappear
     * without the content being re-laid out.
     */
    private void exitFullscreen() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(uiOptions);
        if (PermissionCheck.checkMediaAccess(requireContext())) {
            WindowInsetsHelper.setImmersive(false, R.id.activity_sync_item_swipe_viewer, requireActivity());
        }
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {

        int uiOptions = decorView.getSystemUiVisibility();

        // The hide-navigation bit tells which mode is current, so each tap toggles between
        // fullscreen and normal view.
        if ((uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // Full screen mode
            enterFullscreen();
        } else {
            // Return to normal view
            exitFullscreen();
        }
        return true;
    }

    /**
     * mediaFile.isMotionPhoto may only become true during loading, after onCreateView ran
     * initMotionPlayer. That is why the player is created lazily here.
     */
    private void playMotionVideo(String mediaFilePath) {
        if (!mediaFile.isMotionPhoto) return;
        try (FileInputStream fd = new FileInputStream(mediaFilePath)) {
            if (mediaPlayer == null) {
                initMotionPlayer(requireView());
            }
            // A visible surface means the clip is already showing, so only the play button is
            // hidden instead of resetting the player.
            if (surfaceView.getVisibility() == View.VISIBLE) {
                setPlayButtonVisible(false);
            } else {
                mediaPlayer.reset();
                // The embedded clip sits at the end of the file, and microVideoOffset is its
                // length. For example, with fileSize 5,000,000 and microVideoOffset 1,200,000,
                // playback reads 1,200,000 bytes starting at byte 3,800,000.
                mediaPlayer.setDataSource(fd.getFD(), mediaFile.fileSize - mediaFile.microVideoOffset, mediaFile.microVideoOffset);
                mediaPlayer.setLooping(false);
                mediaPlayer.setOnPreparedListener(this::onMotionPrepared);
                mediaPlayer.setOnCompletionListener(this::onMotionCompleted);
                // Preparation finishes asynchronously in onMotionPrepared, which either auto-plays
                // once or shows the play button.
                mediaPlayer.prepareAsync();
            }
        } catch (IOException|IllegalStateException e) {
            logger.error("Exception in Motion Photo Player.");
        }
    }

    /**
     * Called from onCreateView after playButton is found, because updatePlayButtonMargin reads its
     * layout params.
     */
    private void initMotionPlayer(@NonNull View rootView) {
        if (!mediaFile.isMotionPhoto) return;
        updatePlayButtonMargin(getResources().getConfiguration());
        playButton.setOnClickListener(this::onPlayClicked);
        mediaPlayer = new MediaPlayer();
        surfaceView = rootView.findViewById(R.id.surface_holder);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player can only render once the surface exists. The holder is detached again
                // when the surface is destroyed.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // required implementation.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    mediaPlayer.setDisplay(null);
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
        });
    }

    private void finishActivity(View view) {
        requireActivity().finish();
    }

    /**
     * Uses a 30dp margin on every side, plus the action bar's height on top so the image is not
     * hidden under the custom toolbar.
     */
    private void applyImageMargins(View customNav) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30,
                getResources().getDisplayMetrics());
        params.setMargins(margin, margin + customNav.getHeight(), margin, margin);
        imageView.setLayoutParams(params);
    }

    private void onMotionPrepared(MediaPlayer mp) {
        // autoPlay is consumed on the first prepare, so later replays wait for the play button.
        if (autoPlay) {
            autoPlay = false;
            fadeBetweenImageAndVideo(true);
        } else {
            setPlayButtonVisible(true);
        }
    }

    private void onMotionCompleted(MediaPlayer mp) {
        fadeBetweenImageAndVideo(false);
    }

    private void onPlayClicked(View view) {
        UiEventTracker.logActionPerformed(requireContext(), UIEventAction.ActionPlayPhoto, UIEventScreen.FullView, null);
        fadeBetweenImageAndVideo(true);
    }

    /**
     * GIFs are loaded as animations. Other images show the current drawable, or transparency, as a
     * placeholder while a bitmap request loads, with cachedImage as the low-resolution thumbnail
     * request. The full image is rotated by FaceImageLoader.RotateTransform and cross-faded in.
     */
    private void loadImage(@NonNull String imagePath, @NonNull File cachedImage) {
        if (imagePath.isEmpty()) return;
        if(imagePath.endsWith(".gif")){
            requestManager.asGif()
                    .load(imagePath)
                    .placeholder(R.color.transparent)
                    .into(imageView);
        } else {
            Drawable last = imageView.getDrawable();
            BaseRequestOptions<?> fullViewOptions = new ThumbnailOptions();
            // Reusing the last drawable as the placeholder stops the view from blanking when a
            // progress update is replaced by the final file.
            if (last != null) {
                fullViewOptions = fullViewOptions.placeholder(last);
            } else {
                fullViewOptions = fullViewOptions.placeholder(R.color.transparent);
            }
            requestManager.asBitmap()
                    .load(imagePath)
                    .thumbnail(requestManager.asBitmap()
                            .load(cachedImage))
                    .transform(new FaceImageLoader.RotateTransform(new File(imagePath), true))
                    .transition(new BitmapTransitionOptions()
                            .crossFade())
                    .apply(fullViewOptions)
                    .into(imageView);
        }

    }

    /**
     * true fades the still image out and starts the clip from the beginning once the fade ends.
     * false fades the image back in, then restores the play button and normal view and hides the
     * surface.
     */
    private void fadeBetweenImageAndVideo(boolean videoPlaying) {
        if (videoPlaying) {
            try {
                // Rewinds so each play starts at the beginning, including replays after the
                // completion callback.
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                logger.error("Exception in Motion Photo Player.");
            }
            surfaceView.setVisibility(View.VISIBLE);
            imageView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            setPlayButtonVisible(false);
                            enterFullscreen();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The image is hidden only after the 200 ms fade, and the player
                            // starts at that point so video and fade do not overlap.
                            imageView.setVisibility(View.GONE);
                            try {
                                mediaPlayer.start();
                            } catch (IllegalStateException e) {
                                logger.error("Exception in Motion Photo Player.");
                            }
                        }
                    });
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setPlayButtonVisible(true);
                            exitFullscreen();
                            surfaceView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Inner, non-static class: it reads and writes the fragment's fields (mediaFile, isLoading,
     * seekRequested, retryPending) directly. Only the Context is held weakly, and it is the
     * application context.
     */
    @SuppressLint("StaticFieldLeak")
    private class MediaLoadTask extends AsyncTask<Object, File, String> implements MediaDownloader.DownloadHelper.CancelSignal {

        private final WeakReference<Context> contextRef;
        private File cachedFile;
        /**
         * Every construction in the fragment passes true. Only then may doInBackground download,
         * and only then does onPostExecute act on seek or retry requests.
         */
        private boolean initialLoad;

        MediaLoadTask(boolean initialLoad, Context context) {
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.initialLoad = initialLoad;
        }

        /**
         * Passed to the downloader as its cancel signal, so a download can stop after
         * onDestroyView has set destroyed.
         */
        @Override
        public boolean isAborted() {
            return destroyed;
        }

        /**
         * Returns the path to display, or null when the context is gone or the temp file cannot be
         * resolved for a file with no name, which shows a broken-image icon. An on-device file
         * that is not a live photo is used in place. Otherwise the cached copy is used if it
         * exists, after an optional download. A copy whose hash fails or whose length differs from
         * mediaFile.fileSize is deleted and replaced by a thumbnail.
         */
        @Override
        protected String doInBackground(Object... objects) {
            Context context = contextRef.get();
            if (context == null) return null;
            boolean mPChecked = false;
            if (mediaFile.isOnDevice() && !LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                applyMotionPhotoOffset(mediaFile.path);
            } else {
                try {
                    cachedFile = MediaDownloader.DownloadHelper.resolveTempFile(context, mediaFile, true);
                } catch (Exception e) {
                    logger.warn("Error getting file path ");
                    if (mediaFile.fileName == null) {
                        return null;
                    }
                }
                // Downloads only on an initial load when online, and only for photos unless a seek
                // or a retried playback asked for it. Other media otherwise keep whatever temp
                // file already exists.
                if (initialLoad
                        && (mediaFile.isPhoto()
                            || seekRequested
                            || retryPending
                            ) && NetworkUtil.isConnected(context)) {
                    isLoading = true;
                    cachedFile = MediaDownloader.DownloadHelper.downloadMedia(context, mediaFile, this, mediaFile.isLivePhoto());
                }
                if (cachedFile != null && cachedFile.exists()) {
                    mPChecked = true;
                    String fileFingerPrint = null;
                    try {
                        fileFingerPrint = FileDigestUtils.hashFile(cachedFile);
                    } catch (IOException ioe) {
                        logger.error("IOException while generating FileFingerPrint", ioe);
                    } finally {
                        // Live photos always show their thumbnail here. For other media a verified
                        // copy is recorded in the recent-cache list so it is kept.
                        if (!LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                            if ((fileFingerPrint == null) || (cachedFile.length() != mediaFile.fileSize)) {
                                MediaDownloader.DownloadHelper.deleteTempFile(context, mediaFile);
                                cachedFile = ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
                            } else {
                                recordCachedId(context, mediaFile.fileId);
                            }
                        } else {
                            cachedFile = ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
                        }
                    }
                    // Runs on whatever cachedFile now points to, which may be the thumbnail
                    // substituted above.
                    applyMotionPhotoOffset(cachedFile.getAbsolutePath());
                } else {
                    cachedFile = ThumbnailGenerator.fetchThumbnailFile(context, mediaFile);
                }
            }
            Context liveContext = contextRef.get();
            if (liveContext == null) return null;
            // QuickTime videos are shown by thumbnail when on the device, or when a cached copy
            // was found and checked above.
            if (mediaFile.isQuicktimeVideo() && (mediaFile.isOnDevice()
                    || (!mediaFile.isOnDevice() && mPChecked))) {
                cachedFile = ThumbnailGenerator.fetchThumbnailFile(liveContext, mediaFile);
            }
            String filePath;
            if (cachedFile != null && cachedFile.exists()) {
                filePath = cachedFile.getAbsolutePath();
            } else {
                filePath = mediaFile.path;
            }

            // inJustDecodeBounds makes BitmapFactory read only the image header, without
            // allocating pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, o);
            return filePath;
        }

        private void onWaterMarkClicked(View v) {
            playVideo();
        }

        /**
         * Opens the video in an external app through a FileProvider URI with read permission. An
         * on-device non-live file is shared directly. Otherwise the cached copy is needed, and if
         * it is missing or empty this starts a load with retryPending set and returns.
         * onPostExecute then calls this method again when the page is current.
         */
        private void playVideo() {
            Context context = contextRef.get();
            if (context == null || getView() == null) return;
            try {
                UiEventTracker.logActionPerformed(context, LivePhotoUtils.isLivePhotoSupported(context, mediaFile) ? UIEventAction.ActionPlayLivePhoto : UIEventAction.ActionPlayVideo, null, null);
                Uri unencodedPathUri;
                if (mediaFile.isOnDevice() && !LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                    File videoFile = new File(mediaFile.path);
                    unencodedPathUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", videoFile);
                } else {
                    cachedFile = MediaDownloader.DownloadHelper.resolveTempFile(context, mediaFile, true);
                    if (!cachedFile.exists() || cachedFile.length() == 0) {
                        // The popup is shown only when offline, but retryPending is set and a load
                        // is started either way.
                        if (!NetworkUtil.isConnected(requireActivity())) {
                            AppUtils.showNoNetworkPopupOnce(context);
                        }
                        retryPending = true;
                        startLoadTask();
                        return;
                    }
                    unencodedPathUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cachedFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(unencodedPathUri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, unencodedPathUri);
                startActivity(intent);

            } catch (Exception e) {
                logger.error("Error playing video file", e);
            }
        }

        /**
         * Runs on the main thread. It clears isLoading, shows the result or a broken-image icon,
         * and sets up the watermark or motion playback. It returns early, leaving the spinner, if
         * the context or view is gone.
         */
        @Override
        protected void onPostExecute(String selectedFilePath) {
            isLoading = false;
            Context context = contextRef.get();
            if (context == null || getView() == null) return;
            // A non-initial load, when online and asked to refresh, starts a fresh initial load if
            // the temp file now resolves to a different path than the one shown.
            if (!initialLoad && NetworkUtil.isConnected(context) && cachedFile != null
                    && refreshNeeded) {
                File latestFile = MediaDownloader.DownloadHelper.resolveTempFile(context, mediaFile, true);
                if (!(cachedFile.getAbsolutePath().equals(latestFile.getAbsolutePath()))) {
                    loadTask = new MediaLoadTask(true, context).executeOnExecutor(executor);
                }
            }
            setLoadingVisible(false);
            imageView.setVisibility(View.VISIBLE);
            if (selectedFilePath != null) {
                // With no fileId the chosen file itself serves as the thumbnail request; otherwise
                // the generated thumbnail file is used.
                loadImage(selectedFilePath, mediaFile.fileId == null ? new File(selectedFilePath) : ThumbnailGenerator.getThumbnailFile(context, mediaFile));
            } else {
                imageView.setImageResource(R.drawable.ic_broken_image);
            }
            if (mediaFile.isVideo() || LivePhotoUtils.isLivePhotoSupported(context, mediaFile)) {
                View waterMark = getView().findViewById(R.id.sync_item_viewer_play_video_water_mark);
                waterMark.setVisibility(View.VISIBLE);
                waterMark.setOnClickListener(this::onWaterMarkClicked);
            } else if (mediaFile.isMotionPhoto) {
                playMotionVideo(selectedFilePath);
            }
            SyncItemSwipeViewerActivity activity = (SyncItemSwipeViewerActivity) getActivity();
            // Seek and retry requests are acted on only when this fragment is the page currently
            // shown by the activity.
            if (initialLoad
                    && (activity != null)
                    && (activity.getCurrentIndex() == position)) {
                //the activity is active and selected.
                if (seekRequested) {
                    // seekRequested is not cleared here, so later initial loads on this page
                    // forward the seek again.
                    activity.onToolbarAction(seekPosition);
                } else if (retryPending) {
                    retryPending = false;
                    playVideo();
                    setWaterMarkVisible(true);
                }
            }

        }

        /**
         * Shows each published intermediate file straight away. The spinner stays up for videos
         * until the load finishes.
         */
        @Override
        protected void onProgressUpdate(File... values) {
            super.onProgressUpdate(values);
            if ((values != null) && (values.length != 0)) {
                if (!mediaFile.isVideo()) {
                    setLoadingVisible(false);
                }
                imageView.setVisibility(View.VISIBLE);
                loadImage(values[0].getAbsolutePath(), values[0]);
            }
        }

        /**
         * Shows the spinner. On a reload or a forced download it also hides the watermark or the
         * motion play button, so playback cannot be started on a file being replaced.
         */
        @Override
        protected void onPreExecute() {
            setLoadingVisible(true);
            if (!initialLoad || seekRequested || retryPending) {
                if (mediaFile.isVideo() || mediaFile.isLivePhoto()) {
                    setWaterMarkVisible(false);
                }
                if (mediaFile.isMotionPhoto) {
                    setPlayButtonVisible(false);
                }
            }
        }

        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * Uses requireView, so it must only run while the fragment has a view.
     */
    private void setWaterMarkVisible(boolean visible) {
        requireView().findViewById(R.id.sync_item_viewer_play_video_water_mark)
                .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPlayButtonVisible(boolean visible) {
        playButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Skipped while a load is marked in progress or the fragment is detached. Otherwise the task
     * is started with initialLoad true.
     */
    public void startLoadTask() {
        if (!isLoading && getContext() != null) {
            isLoading = true;
            loadTask = new MediaLoadTask(true, getContext()).executeOnExecutor(executor);
        }
    }

    /**
     * Records the target position and forces a download-capable load. The spinner is shown even if
     * an existing load prevents a new one from starting.
     */
    public void requestDownload(int newPos) {
        this.seekPosition = newPos;
        seekRequested = true;
        startLoadTask();
        setLoadingVisible(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // decorView must be set here, before any tap or motion playback calls enterFullscreen or
        // exitFullscreen.
        decorView = requireActivity().getWindow().getDecorView();
        if (PermissionCheck.checkMediaAccess(requireContext())) {
            decorView.setBackgroundResource(R.color.black_color);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both the play button margin and the surface height depend on orientation.
        updatePlayButtonMargin(newConfig);
        updateMotionPlayerSize(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads mediaFile straight away.
        mediaFile = requireArguments().getParcelable("com.renratro.android.mediabackup.vault.fragment.extra.MediaFile");
        motionPhotoEnabled = ResourceUtils.getBooleanResource(requireContext(), R.bool.feature_motion_photo);
        // autoPlay is only set on a fresh creation, so a fragment restored from saved state does
        // not start the clip again by itself.
        if (motionPhotoEnabled && (savedInstanceState == null)) {
            autoPlay = ResourceUtils.getBooleanResource(requireContext(), R.bool.feature_motion_photo_auto_play);
        }
        requestManager = Glides.withFragment(this);
        Configuration configuration = getResources().getConfiguration();
        // Every Glide request from this fragment defaults to the screen size in pixels and caches
        // the transformed result on disk.
        requestManager.applyDefaultRequestOptions(new ThumbnailOptions().override(AppUtils.dpToPx(requireContext(), configuration.screenWidthDp), AppUtils.dpToPx(requireContext(), configuration.screenHeightDp))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // destroyed is reset because the fragment instance can get a new view after onDestroyView.
        final View rootView = inflater.inflate(R.layout.fragment_sync_item_viewer, container, false);
        destroyed = false;
        playButton = rootView.findViewById(R.id.playMotionPhotoBtn);
        playButton.setVisibility(View.GONE);
        initMotionPlayer(rootView);
        imageView = rootView.findViewById(R.id.sync_item_viewer_full_view);
        // Tap-to-toggle fullscreen is off for items opened from the backup progress view, which
        // get a white background and the custom action bar instead.
        if (!mediaFile.isClickFromBackupProgessView()) {
            imageView.setSingleTapListener(this);
        }

        if (mediaFile.isClickFromBackupProgessView()) {
            RelativeLayout syncItemViewer = rootView.findViewById(R.id.sync_item_viewer);
            syncItemViewer.setBackgroundColor(this.getActivity().getColor(R.color.white_color));
            setupActionBar();
        }
        loadingView = rootView.findViewById(R.id.sync_item_viewer_loading);
        View itemViewer = rootView.findViewById(R.id.sync_item_viewer);
        // The first load waits for the first layout pass so the views have their sizes. The
        // listener removes itself so it runs only once per view.
        itemViewer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                itemViewer.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                if (getContext() != null) {
                    // Started directly rather than through startLoadTask, so it does not check or
                    // set isLoading.
                    loadTask = new MediaLoadTask(true, SyncItemViewerFragment.this.getContext()).executeOnExecutor(executor);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before cancelling so a running download sees isAborted right away.
        destroyed = true;
        TaskUtils.cancel(loadTask);
        releaseMotionPlayer();
    }

    /**
     * No-op until initMotionPlayer has found the surface. Width stays fixed; height is a fixed
     * dimension in portrait and fills the parent in landscape.
     */
    private void updateMotionPlayerSize(Configuration newConfig) {
        if (surfaceView == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.motion_player_view_width);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.motion_player_view_height);
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Read by onPostExecute, together with a changed temp file path, to decide whether to reload.
     */
    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    /**
     * Must be set by the hosting activity to match its index, or seek and retry handling in
     * onPostExecute never fires.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
