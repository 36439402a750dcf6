/*
 * Shows a storage clean-up screen that either plays a first-run intro video with timed messages or
 * lists clean-up options built from a shared cache. onResume runs CheckBackupCountTask when the
 * cache is stale, and its result picks one of two paths. The video path is playLoadingVideo, then
 * startLoadingAnimation and the handler-driven cycleLoadingMessage. The list path is
 * loadDeletableFiles plus showOptimizeList, which registers a broadcast receiver, observes the
 * cache and starts an OptimizeImagesTask. Cache notifications reach update, are posted to the main
 * thread and are applied by updateCleanUpOptions, which finishes once both load flags are set or
 * the cache reports final results.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.FreeUpSpaceWorker;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.adapter.OptimizeStorageAdapter;
import com.renratro.android.obfuscated.GroupData;
import com.renratro.android.obfuscated.MediaFileQuery;
import com.renratro.android.obfuscated.MediaFileSyncCache;
import com.renratro.android.obfuscated.OptimizeImagesTask;
import com.renratro.android.obfuscated.OptimizeStorageManager;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.FileSyncDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OptimizeStorageFragment extends Fragment implements Observer {

    public final Logger logger = LoggerFactory.getLogger(OptimizeStorageFragment.class);
    /**
     * Shared by DeletableFilesTask and OptimizeImagesTask through executeOnExecutor;
     * CheckBackupCountTask uses execute and does not run here. The pool is shut down in onDestroy,
     * after which it rejects new tasks.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Created in onCreate, so it posts to the main thread; it times the message sequence, and
     * stopOptimizeAnimation clears every callback it holds.
     */
    public Handler handler;
    /**
     * Replaced on each showOptimizeList call after the previous one is unregistered, so at most
     * one is registered; onDestroyView unregisters it.
     */
    public BroadcastReceiver freeUpReceiver;
    public OptimizeImagesTask storageTask;
    public DeletableFilesTask deletableFilesTask;

    public View rootView;
    public OptimizeStorageAdapter adapter;
    public OptimizeStorageCache optimizeCache;
    /**
     * resumed gates fragment commits in cycleLoadingMessage: onResume and retryBackupCheck set it,
     * while onSaveInstanceState and pauseOptimizeAnimation clear it. The two load flags must both
     * be true before updateCleanUpOptions settles the screen, unless the cache already has final
     * results.
     */
    public boolean resumed, categoriesLoaded, deletablesLoaded;

    public RecyclerView recyclerView;

    public View loadingMessageView;
    public VideoView loadingVideo;
    /**
     * loadingMovePoints holds one delay in milliseconds per section and is indexed by
     * loadingSectionIndex, so it needs an entry for every index the cycle reaches.
     */
    public int loadingSectionCount, loadingSectionIndex;
    public int[] loadingMovePoints;

    /**
     * Records analytics screens already logged so each one is logged at most once per fragment
     * instance.
     */
    public List<UIEventScreen> shownScreens = new ArrayList<>();

    /**
     * These static accessors let the inner task classes read and drive fragment state.
     */
    public static View getLoadingMessageView(OptimizeStorageFragment fragment) {
        return fragment.loadingMessageView;
    }

    public static VideoView getLoadingVideo(OptimizeStorageFragment fragment) {
        return fragment.loadingVideo;
    }

    public static Logger getLogger(OptimizeStorageFragment fragment) {
        return fragment.logger;
    }

    public static OptimizeStorageCache getOptimizeCache(OptimizeStorageFragment fragment) {
        return fragment.optimizeCache;
    }

    public static RecyclerView getRecyclerView(OptimizeStorageFragment fragment) {
        return fragment.recyclerView;
    }

    public static void setDeletablesLoaded(OptimizeStorageFragment fragment, boolean deletablesLoaded) {
        fragment.deletablesLoaded = deletablesLoaded;
    }

    public static void setCategoriesLoaded(OptimizeStorageFragment fragment, boolean categoriesLoaded) {
        fragment.categoriesLoaded = categoriesLoaded;
    }

    public static void triggerDeletableFiles(OptimizeStorageFragment fragment, Context context) {
        fragment.loadDeletableFiles(context);
    }

    public static void triggerLoadingVideo(OptimizeStorageFragment fragment) {
        fragment.playLoadingVideo();
    }

    public static void triggerShowOptimizeList(OptimizeStorageFragment fragment, Context context) {
        fragment.showOptimizeList(context);
    }

    public static void triggerLoadingAnimation(OptimizeStorageFragment fragment) {
        fragment.startLoadingAnimation();
    }

    public static void triggerStopAnimation(OptimizeStorageFragment fragment) {
        fragment.stopOptimizeAnimation();
    }

    public static OptimizeStorageAdapter getAdapter(OptimizeStorageFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // in onCreate.
        handler = new Handler();
        // The same singleton is observed for updates, queried for stats and told about activity
        // state.
        optimizeCache = OptimizeStorageCache.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_optimize, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The decoration adds bottom spacing only from adapter position 3 onward.
        recyclerView.addItemDecoration(new BottomSpacingDecoration(getResources().getDimension(R.dimen.optimize_option_list_padding_bottom)));

        adapter = new OptimizeStorageAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // With no item animator, option replacements and full refreshes are drawn without
        // animation.
        recyclerView.setItemAnimator(null);

        // The list starts in the loading state, with three placeholder rows when the adapter holds
        // no options.
        adapter.setFreeUpSpaceLoading();
        if (adapter.getOptionCount() == 0) {
            adapter.addLoadingPlaceholders(3);
        }

        rootView = view.findViewById(R.id.rootLayout);
        loadingVideo = view.findViewById(R.id.optimize_loading_video);
        loadingMessageView = view.findViewById(R.id.optimize_loading_message);
        // The section count and its delay array both come from resources.
        loadingSectionCount = getResources().getInteger(R.integer.optimize_loading_animation_section_count);
        loadingMovePoints = getResources().getIntArray(R.array.optimize_loading_section_move_points);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending message steps and the video, cancels both pooled tasks, and stops
        // observing the cache so that update calls no longer touch this view.
        stopOptimizeAnimation();

        TaskUtils.cancel(deletableFilesTask);
        TaskUtils.cancel(storageTask);
        optimizeCache.deleteObserver(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(freeUpReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown happens here rather than in onDestroyView because the pool belongs to the
        // fragment instance, which can outlive several views.
        executor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopOptimizeAnimation();
        optimizeCache.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        // The backup check runs only when the cache reports it is not up to date; otherwise the
        // current screen stays as it is.
        if (!optimizeCache.isUpToDate()) {
            new CheckBackupCountTask(getActivity()).execute();
        }

        // When results are already final, both data types are replayed so the adapter is rebuilt
        // from cached data without waiting for a notification.
        if (optimizeCache.hasFinalResults()) {
            updateCleanUpOptions(optimizeCache, OptimizeStorageCache.DataType.CLOUD_AND_DEVICE_CATEGORIES);
            updateCleanUpOptions(optimizeCache, OptimizeStorageCache.DataType.DEVICE_MEDIA);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the flag stops cycleLoadingMessage from committing, because FragmentManager
        // throws IllegalStateException for commits made after state is saved.
        resumed = false;
    }

    @Override
    public synchronized void update(Observable observable, final Object data) {
        /**
         * The view has been destroyed, the associated UI elements have been cleaned up
         * and we should ignore all future updates
         */
        if (getView() == null || adapter == null || (recyclerView != null && recyclerView.getVisibility() == View.GONE)) {
            return;
        }
        // The casts assume the observable is this cache type and the argument is a DataType; any
        // other argument throws ClassCastException.
        final OptimizeStorageCache optimizeCache = (OptimizeStorageCache) observable;
        final OptimizeStorageCache.DataType dataType = (OptimizeStorageCache.DataType) data;

        // Handles the update on the main thread
        new Handler(Looper.getMainLooper()).post(() -> onDataTypeUpdated(optimizeCache, dataType));
    }

    /**
     * Runs on the main thread because update posts it there.
     */
    public final void onDataTypeUpdated(OptimizeStorageCache optimizeCache, OptimizeStorageCache.DataType dataType) {
        updateCleanUpOptions(optimizeCache, dataType);
    }

    public final void stopOptimizeAnimation() {
        // Returns early when detached, because both the background color and the orientation
        // change need the activity.
        if (getActivity() == null) {
            return;
        }
        // The video is stopped and hidden only while it is playing; a prepared but unstarted video
        // stays visible.
        if (loadingVideo != null && loadingVideo.isPlaying()) {
            loadingVideo.stopPlayback();
            loadingVideo.setVisibility(View.GONE);
        }
        if (rootView != null) {
            // Undoes the white background set by playLoadingVideo.
            rootView.setBackgroundColor(getActivity().getColor(R.color.light_gray_background_color));
        }
        if (handler != null) {
            // A null token removes every pending callback, which ends the cycleLoadingMessage
            // chain and any scheduled fade-out.
            handler.removeCallbacksAndMessages(null);
        }
        // Restore standard orientation support
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void pauseOptimizeAnimation() {
        stopOptimizeAnimation();
        // Also clears resumed, so no message commits happen until onResume or retryBackupCheck
        // sets it again.
        resumed = false;
    }

    public final void showOptimizeList(@NonNull Context context) {
        // Requires the view to exist, since the list, video and message views are used without
        // null checks.
        recyclerView.setVisibility(View.VISIBLE);
        loadingVideo.setVisibility(View.GONE);
        loadingMessageView.setVisibility(View.GONE);

        // Registers free up receiver so we can track results
        if (freeUpReceiver != null) {
            // Unregistering first keeps repeated calls from leaving older receivers registered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(freeUpReceiver);
        }
        freeUpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores any other action and any broadcast that arrives after the adapter is
                // gone.
                if (!"com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess".equals(intent.getAction()) || adapter == null) {
                    return;
                }
                // Only while the list is showing, the cache is told the user deleted data, with
                // picture and video counts and sizes set to zero.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    HashMap<String, Long> stats = new HashMap<>();
                    stats.put("UserDeletedData", 1L);
                    stats.put("PictureFreeUpCount", 0L);
                    stats.put("PictureFreeUpSize", 0L);
                    stats.put("VideoFreeUpCount", 0L);
                    stats.put("VideoFreeUpSize", 0L);
                    optimizeCache.applyStats(stats);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renratro.android.mediabackup.vault.activity.action.FreeUpSpaceSuccess");
        LocalBroadcastManager.getInstance(context).registerReceiver(freeUpReceiver, intentFilter);

        // The observer is added before the image task starts, so no notification caused by that
        // task is missed.
        optimizeCache.addObserver(this);
        startStorageTask();
    }

    public final void startStorageTask() {
        // At most one image task runs at a time; a pending or running task is left alone, and a
        // finished one is replaced because an AsyncTask instance can execute only once.
        if (storageTask == null || storageTask.getStatus() == AsyncTask.Status.FINISHED) {
            storageTask = new OptimizeImagesTask(getActivity());
            storageTask.executeOnExecutor(executor);
        }
    }

    public final void loadDeletableFiles(@NonNull Context context) {
        // While the free-up worker is running, the card shows loading and no query starts;
        // deletablesLoaded keeps its current value.
        if (FreeUpSpaceWorker.isFreeUpRunning()) {
            adapter.setFreeUpSpaceLoading();
            return;
        }

        if (deletableFilesTask == null || deletableFilesTask.getStatus() == AsyncTask.Status.FINISHED) {
            // When the cache already has final results, the existing card stays visible during the
            // reload instead of switching to loading.
            if (!optimizeCache.hasFinalResults()) {
                adapter.setFreeUpSpaceLoading();
            }
            deletableFilesTask = new DeletableFilesTask(context);
            deletableFilesTask.executeOnExecutor(executor);
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void playLoadingVideo() {
        // Switches to the video layout: white background, list hidden, video and message shown.
        rootView.setBackgroundColor(Color.WHITE);
        recyclerView.setVisibility(View.GONE);
        loadingVideo.setVisibility(View.VISIBLE);
        loadingMessageView.setVisibility(View.VISIBLE);

        // Forces portrait orientation while the video plays
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            // The resource URI is built from the package name and the raw resource id.
            Uri videoUri = Uri.parse("android.resource://" + getContext().getPackageName() +
                    "/" + R.raw.optimize_overview_animation);
            loadingVideo.setVideoURI(videoUri);
            // Playback starts only once the video is prepared, through onVideoPrepared and
            // startLoadingAnimation.
            loadingVideo.setOnPreparedListener(mp -> {
                onVideoPrepared(mp);
            });
            loadingVideo.setOnCompletionListener(mp -> onVideoCompleted(mp));

        } catch (Exception e) {
            // If setup fails, the error is logged and the screen stays in the video layout.
            logger.error("Problem loading video: " + "Optimize Overview", e);
        }
    }

    public final void onVideoPrepared(MediaPlayer mp) {
        startLoadingAnimation();
    }

    public final void onVideoCompleted(MediaPlayer mp) {
        // Re-runs the backup check once the video completes
        new CheckBackupCountTask(getActivity()).execute();
    }

    public final void fadeOutLoadingMessage() {
        // Runs as the last scheduled step of the message sequence.
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.text_fade_out);
        loadingMessageView.startAnimation(fadeOut);
    }

    public final void startLoadingAnimation() {
        // The index is reset so the first message fades in rather than sliding.
        loadingSectionIndex = 0;
        loadingVideo.start();
        cycleLoadingMessage();
    }

    /**
     * Called for every update received, queries the cache for the stats and updates the UI
     */
    public final synchronized void updateCleanUpOptions(OptimizeStorageCache optimizeCache, OptimizeStorageCache.DataType dataType) {
        // The totals feed only the zero test that chooses an empty state; each size is narrowed to
        // int as it is added.
        int totalFileCount = 0, totalSpace = 0;

        switch (dataType) {
            case DEVICE_MEDIA:
                // Device media updates refresh only the free-up card.
                adapter.updateFreeUpSpaceCard();
                break;

            case CLOUD_AND_DEVICE_CATEGORIES:
                // Set even when the category list is null or empty, so an empty result still
                // counts as loaded.
                categoriesLoaded = true;
                List<GroupData> albumData = optimizeCache.getCategories();
                if (albumData != null && !albumData.isEmpty()) {
                    for (GroupData groupData : albumData) {
                        // Records the number of files in each category
                        if (groupData.getFileCount() <= 0) {
                            adapter.removeCategoryOption(groupData.getCategory());
                        } else {
                            OptimizeStorageAdapter.CleanUpOption categoryOption = new OptimizeStorageAdapter.CleanUpOption();
                            categoryOption.type = OptimizeStorageAdapter.CleanUpOption.Type.CATEGORIES;
                            categoryOption.key = groupData.getCategory();
                            categoryOption.title = groupData.getName();
                            categoryOption.data = groupData;

                            if (groupData.getSize() > 0) {
                                adapter.replaceOrAddOption(categoryOption);
                            }
                        }
                        // Every group is summed, including removed ones, whose counts of zero or
                        // less add nothing positive.
                        totalFileCount += groupData.getFileCount();
                        totalSpace += (int) groupData.getSize();
                    }
                }

                // If album data for any dataType is empty, then not backed up yet
                if (totalFileCount == 0 && totalSpace == 0) {
                    // With no files and no space, state 2 is chosen when everything was cleaned
                    // and state 1 otherwise.
                    if (optimizeCache.isEverythingCleaned()) {
                        adapter.setEmptyState(2);
                    } else {
                        adapter.setEmptyState(1);
                    }
                }

                adapter.resetEmptyState();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }

        /**
         * Checks with the cache whether the results are final or not. Note, the results could be
         * final for the Delete options, and results for trash could still be processing. This call
         * will only return true when all operations for the entire cache are final.
         */
        if ((categoriesLoaded && deletablesLoaded) || optimizeCache.hasFinalResults()) {
            // Both flags are captured before setCountsUpdated runs, and the branch below uses only
            // these captured values.
            boolean wasRefreshing = optimizeCache.isRefreshing();
            boolean hadChanges = optimizeCache.hasChanges();

            // Reports that the cache has updated the counts and we have all the current data we need.
            optimizeCache.setCountsUpdated(!wasRefreshing);

            // If we just tapped update and there are no changes, report that to the user
            if (wasRefreshing && hadChanges) {
                // After a refresh that found changes, state 3 shows when the user deleted data or
                // everything is cleaned, and state 4 shows otherwise.
                if (optimizeCache.hasUserDeletedData() || optimizeCache.isEverythingCleaned()) {
                    adapter.setEmptyState(3);
                    if (!shownScreens.contains(UIEventScreen.OptimizeStorageEverythingDeleted)) {
                        shownScreens.add(UIEventScreen.OptimizeStorageEverythingDeleted);
                        UiEventTracker.logScreenShownSimple(getContext(), UIEventScreen.OptimizeStorageEverythingDeleted);
                    }
                } else {
                    adapter.setEmptyState(4);
                    if (!shownScreens.contains(UIEventScreen.OptimizeStorageNoChangesFound)) {
                        shownScreens.add(UIEventScreen.OptimizeStorageNoChangesFound);
                        UiEventTracker.logScreenShownSimple(getContext(), UIEventScreen.OptimizeStorageNoChangesFound);
                    }
                }
            } else {
                // In any other case the loading rows are removed and the main screen is logged
                // once.
                adapter.removeLoadingOptions();
                if (!shownScreens.contains(UIEventScreen.OptimizeStorage)) {
                    shownScreens.add(UIEventScreen.OptimizeStorage);
                    UiEventTracker.logScreenShownSimple(getContext(), UIEventScreen.OptimizeStorage);
                }
            }
        }
    }

    public final void cycleLoadingMessage() {
        // Each call shows one section and schedules the next; for example, with a count of 3,
        // indexes 0 and 1 schedule another cycle, while index 2 schedules the fade-out and wraps
        // to 0.
        OptimizeMessageFragment messageFragment = OptimizeMessageFragment.newInstance(loadingSectionIndex);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The first section fades in the whole message view, and later sections slide in over the
        // previous one.
        if (loadingSectionIndex > 0) {
            transaction.setCustomAnimations(R.anim.slide_frag_in, R.anim.slide_frag_out);
        } else {
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.text_fade_in);
            loadingMessageView.startAnimation(fadeIn);
        }

        // A commit is skipped while the activity is finishing or the fragment is not resumed, but
        // the next step is still scheduled below, so the sequence keeps advancing.
        if (!getActivity().isFinishing() && resumed) {
            try {
                transaction.replace(R.id.optimize_loading_message, messageFragment).commit();
            } catch (Exception e) {
                logger.warn("Error while Fragment commit " + e);
            }
        }

        // Schedules next event or simply hide if we're done.
        if (loadingSectionIndex < loadingSectionCount - 1) {
            handler.postDelayed(() -> cycleLoadingMessage(), loadingMovePoints[loadingSectionIndex]);
        } else {
            handler.postDelayed(() -> fadeOutLoadingMessage(), loadingMovePoints[loadingSectionIndex]);
        }

        // The pre-increment and modulo move to the next section and wrap at the section count; for
        // example, 2 with a count of 3 becomes 0.
        loadingSectionIndex = ++loadingSectionIndex % loadingSectionCount;

        // Wraps back to the first section after the third
        if (loadingSectionIndex == 3) {
            loadingSectionIndex = 0;
        }
    }

    public boolean retryBackupCheck() {
        // Returns true without checking when detached; otherwise it re-enables commits, starts a
        // new backup check and returns false.
        if (getContext() == null) {
            return true;
        }
        resumed = true;
        new CheckBackupCountTask(getActivity()).execute();
        return false;
    }

    /**
     * Pads each item at adapter position 3 or later; NO_POSITION is -1, so views being removed get
     * no padding.
     */
    public static class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        public final float spacing;

        public BottomSpacingDecoration(float spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) >= 3) {
                // The spacing is truncated to whole pixels.
                outRect.bottom = (int) spacing;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeletableFilesTask extends AsyncTask<Void, Void, HashMap<String, Long>> {
        public WeakReference<Context> contextRef;

        public DeletableFilesTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @NonNull
        @Override
        public HashMap<String, Long> doInBackground(Void... args) {
            try {
                // Any exception is logged and becomes an empty map, which onPostExecute treats as
                // nothing to show.
                MediaFileQuery fileQuery = new MediaFileQuery(contextRef.get());
                return fileQuery.getFreeUpStats();
            } catch (Exception e) {
                logger.error("Error while getting deletable files", e);
                return new HashMap<>(0);
            }
        }

        @Override
        public void onPostExecute(@NonNull HashMap<String, Long> stats) {
            // Set before the detach check, so updateCleanUpOptions does not keep waiting even when
            // the query failed or the screen went away.
            deletablesLoaded = true;

            if (contextRef.get() == null || adapter == null) {
                return;
            }

            if (!stats.isEmpty()) {
                // The storage update runs on a new plain thread rather than on the pool or the
                // main thread.
                new Thread(() -> showDeletableFiles(stats)).start();
            }
        }

        public final void showDeletableFiles(HashMap stats) {
            OptimizeStorageManager.updateOptimizeStorage(contextRef.get(), true, stats);
        }
    }

    /**
     * Validates we have valid albums before even considering loading the cache and transitioning
     * to the list view.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckBackupCountTask extends AsyncTask<Void, Void, long[]> {
        /**
         * The result array holds emptyState or nonEmptyState first and an uploaded flag of 1 or 0
         * second; null means the context is gone or the check failed.
         */
        public final long emptyState = 0;
        public final long nonEmptyState = 1;
        public final WeakReference<Context> contextRef;

        public CheckBackupCountTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public long[] doInBackground(Void... args) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            try {
                // Short-circuit evaluation skips the database query when the sync cache already
                // has files.
                boolean hasBeenUploaded = !MediaFileSyncCache.getInstance().getFiles().isEmpty()
                        || FileSyncDatabase.getInstance(context).hasCompletedFiles();

                // When the setting is false and nothing is uploaded, the result is {0,0} and the
                // video plays. When the setting is true and nothing is uploaded, it is {1,0}; any
                // upload gives {1,1}.
                boolean showOptimizeAnimation = (boolean) UISetting.OptimizeAnimationShown.getValue(context);
                if (!showOptimizeAnimation && !hasBeenUploaded) {
                    return new long[]{emptyState, emptyState};
                }
                return new long[]{nonEmptyState, hasBeenUploaded ? 1 : 0};
            } catch (Exception e) {
                logger.error("Exception while checking backup count", e);
                return null;
            }
        }

        @Override
        public void onPostExecute(long[] data) {
            super.onPostExecute(data);
            Context context = contextRef.get();
            // Also ends here once the view is gone, as onDestroy shuts down the loads' executor.
            if (context == null || data == null || getView() == null) {
                return;
            }

            // First run, play video while gathering content
            if (data[0] == emptyState) {
                // The setting is stored before playback, so later checks return nonEmptyState
                // instead of replaying the first-run video.
                UISetting.OptimizeAnimationShown.setValue(context, true);
                triggerLoadingVideo(OptimizeStorageFragment.this);
                UiEventTracker.logScreenShownSimple(context, UIEventScreen.OptimizeStorageNoFilesUploaded);
                return;
            }

            if (data[0] == nonEmptyState) {
                boolean hasBeenUploaded = data[1] == 1;
                if (!hasBeenUploaded) {
                    // If already viewing video, continue playing video while checking backup status
                    if (getLoadingVideo(OptimizeStorageFragment.this).getVisibility() == View.VISIBLE) {
                        triggerLoadingAnimation(OptimizeStorageFragment.this);
                    } else {
                        // Otherwise the list is shown with empty state 4.
                        getRecyclerView(OptimizeStorageFragment.this).setVisibility(View.VISIBLE);
                        getLoadingMessageView(OptimizeStorageFragment.this).setVisibility(View.GONE);
                        getAdapter(OptimizeStorageFragment.this).setEmptyState(4);
                    }
                } else {
                    // Resets both load flags before reloading
                    setCategoriesLoaded(OptimizeStorageFragment.this, false);
                    setDeletablesLoaded(OptimizeStorageFragment.this, false);

                    // Otherwise, load list of albums
                    triggerStopAnimation(OptimizeStorageFragment.this);
                    // Stopping first clears pending message steps and restores orientation;
                    // deletable stats start loading before showOptimizeList registers the receiver
                    // and the observer and starts the image task.
                    triggerDeletableFiles(OptimizeStorageFragment.this, context);
                    triggerShowOptimizeList(OptimizeStorageFragment.this, context);
                }
            }
        }
    }
}
