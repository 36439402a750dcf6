/*
 * Shows a gallery of the media files being backed up, with a progress header and a fast scroller.
 * onCreateView reads the fragment arguments to pick the media types and one of two adapters, then
 * starts that adapter's load and receiver. It also wires the fast scroller to the list, the app
 * bar and the multi-select view, and onDestroyView removes each of those registrations. Load
 * results come back through onLoaded, which reveals the list and adds the progress header once.
 * Progress arrives through the Observer update method, which pushes per-file byte counts into the
 * progress adapter and posts the remaining-item text through the activity's handler.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.fastscroll.FastScroller;
import com.renratro.android.mediabackup.vault.ui.views.CustomToast;
import com.renratro.android.obfuscated.UiEventTracker;
import com.renratro.android.obfuscated.BackupProgressAdapter;
import com.renratro.android.obfuscated.BitFlags;
import com.renratro.android.obfuscated.FastScrollHelper;
import com.renratro.android.obfuscated.MediaGridAdapter;
import com.renratro.android.obfuscated.OperationProgress;
import com.renratro.android.obfuscated.ProgressFooter;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BackupMediaFragment extends FeatureFragment implements Observer, BackupProgressAdapter.Listener {
    /**
     * Given at construction; it supplies the adapters' context, the handler for UI posts, the view
     * type and backup state, and progress polling.
     */
    public final BackupProgressActivity progressActivity;
    public Logger logger = LoggerFactory.getLogger(getClass());
    public List<MediaType> _mediaTypes;
    public MediaGridAdapter fileAdapter;
    public BackupProgressAdapter mediaAdapter;
    public RecyclerView galleryView;
    public FastScroller fastScroller;
    public TextView messageText;
    public ProgressBar loadingProgressBar;
    /**
     * Set by the first startUploadOnce call, so the progress header is added and the backup state
     * is set only once per fragment instance.
     */
    public boolean backupStarted;
    /**
     * Chosen once in onCreateView. When true only mediaAdapter is built, otherwise only
     * fileAdapter, and every later branch on this flag relies on that pairing.
     */
    public boolean showProgressOfEachFile;
    /**
     * Last app bar offset applied to the fast scroller margin; it starts at 0, so an offset of 0
     * counts as already applied.
     */
    public int appBarOffset;
    /**
     * The app bar and multi-select view listeners are kept so onDestroyView can remove exactly the
     * instances that setUpFastScroll registered.
     */
    private AppBarLayout listenedAppBar;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private View listenedMultiSelectView;
    private View.OnLayoutChangeListener layoutChangeListener;

    public BackupMediaFragment(BackupProgressActivity progressActivity) {
        this.progressActivity = progressActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The media type argument is an int holding two flags. When it is absent, the default has
        // both flags set, so both media types are generated.
        int type = requireArguments().getInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
        this._mediaTypes = MediaType.generate(BitFlags.hasFirstFlag(type), BitFlags.hasSecondFlag(type));

        View view = inflater.inflate(R.layout.fragment_media, container, false);

        loadingProgressBar = view.findViewById(R.id.sync_loading_items_progress_bar);

        galleryView = view.findViewById(R.id.media_fragment_gallery_view);
        messageText = view.findViewById(R.id.media_fragment_message_text);
        this.fastScroller = view.findViewById(R.id.media_fragment_fast_scroll);
        toast = view.findViewById(R.id.customId);

        // When this argument is missing, the per-file progress adapter is used.
        showProgressOfEachFile = getArguments().getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.ShowProgressOfEachFile", true);
        if (showProgressOfEachFile) {
            // The load and receiver started here are stopped in onDestroyView.
            mediaAdapter = new BackupProgressAdapter(progressActivity, galleryView, _mediaTypes, this);
            mediaAdapter.setRefreshEnabled(true);
            mediaAdapter.registerReceiver();
            mediaAdapter.startLoad();
            mediaAdapter.setSelectionEnabled(false);
            galleryView.setAdapter(mediaAdapter);
        } else {
            fileAdapter = new MediaGridAdapter(progressActivity, galleryView, _mediaTypes, this);
            fileAdapter.setRefreshEnabled(true);
            fileAdapter.registerReceiver();
            fileAdapter.startLoad();
            fileAdapter.setSelectionEnabled(false);
            galleryView.setAdapter(fileAdapter);
        }

        // Needs galleryView and fastScroller from the lookups above, and reads the app bar id from
        // the arguments.
        setUpFastScroll();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the load and receiver registration done by whichever adapter onCreateView
        // built.
        if (showProgressOfEachFile) {
            mediaAdapter.cancelLoad();
            mediaAdapter.unregisterReceiver();
        } else {
            fileAdapter.cancelLoad();
            fileAdapter.unregisterReceiver();
        }
        // Null when setUpFastScroll found no AppBarLayout under the given id, in which case no
        // listener was added.
        if (listenedAppBar != null) {
            listenedAppBar.removeOnOffsetChangedListener(offsetListener);
            listenedAppBar = null;
            offsetListener = null;
        }
        if (listenedMultiSelectView != null) {
            listenedMultiSelectView.removeOnLayoutChangeListener(layoutChangeListener);
            listenedMultiSelectView = null;
            layoutChangeListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the fast scroller raised by one fast-scroll height; the app bar listener later
        // adjusts this margin.
        setFastScrollBottomMargin(getResources().getDimensionPixelOffset(R.dimen.fast_scroll_height));
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Progress is only consumed in per-file mode. The argument is cast to OperationProgress,
        // and its tag is cast to MediaFile below.
        if (showProgressOfEachFile) {
            OperationProgress progress = (OperationProgress) arg;
            // Skips the whole update once the fragment is no longer added.
            if (isAdded()) {
                if (mediaAdapter != null) {
                    var fileToCompare = (MediaFile) progress.tag;
                    // Update file in adapter if available
                    if (progress.subProgress != null) {
                        mediaAdapter.getSelectedParcelables()
                                .stream()
                                .filter(fileBeingBackup -> isSameFingerprint(fileToCompare, fileBeingBackup))
                                .findFirst()
                                .map(selected -> updateFileBytes(progress, selected));
                    }
                }
                // Update header footer if available
                progressActivity.handler.post(() -> updateUploadMessage(progress));
            }
        }
    }

    /**
     * If either fingerprint is null the result is false, so files without a fingerprint never
     * match, not even the same object.
     */
    public static boolean isSameFingerprint(MediaFile fileToCompare, MediaFile fileBeingBackup) {
        return fileBeingBackup.fileFingerPrint != null && fileToCompare.fileFingerPrint != null && fileBeingBackup.fileFingerPrint.equals(fileToCompare.fileFingerPrint);
    }

    public BackupProgressAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    public MediaGridAdapter getFileAdapter() {
        return fileAdapter;
    }

    /**
     * Replaces only the bottom margin and keeps left, top and right. The cast requires the fast
     * scroller to sit in a RelativeLayout.
     */
    public void setFastScrollBottomMargin(int margin) {
        RelativeLayout.LayoutParams fastScroller = (RelativeLayout.LayoutParams) this.fastScroller.getLayoutParams();
        fastScroller.setMargins(fastScroller.leftMargin, fastScroller.topMargin, fastScroller.rightMargin, margin);
        this.fastScroller.setLayoutParams(fastScroller);
    }

    private void setUpFastScroll() {
        // Attaches the scroller to the list, adds a listener that reveals it on scroll, and shows
        // the handle at once.
        fastScroller.setRecyclerView(galleryView);
        galleryView.addOnScrollListener(new ScrollVisibilityListener());

        FastScrollHelper viewProvider = createViewProvider();
        fastScroller.setViewProvider(viewProvider);
        viewProvider.showHandle();

        // The app bar is looked up in the hosting activity by the id passed as an argument. If the
        // view found is not an AppBarLayout, neither margin listener is registered.
        View appBarLayout = requireActivity().findViewById(requireArguments().getInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId"));
        int fastScrollHeight = getResources().getDimensionPixelOffset(R.dimen.fast_scroll_height);

        if (appBarLayout instanceof AppBarLayout) {
            // Captured once and passed into both listeners. If it is null, only the offset
            // listener is added.
            View multiSelectView = requireActivity().findViewById(R.id.activity_main_multi_select_view);

            listenedAppBar = (AppBarLayout) appBarLayout;
            offsetListener = (appbar, verticalOffset) ->
                    onAppBarOffsetChanged(multiSelectView, fastScrollHeight, appbar, verticalOffset);
            listenedAppBar.addOnOffsetChangedListener(offsetListener);

            if (multiSelectView != null) {
                listenedMultiSelectView = multiSelectView;
                layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        onToolbarLayoutChanged(fastScrollHeight, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                multiSelectView.addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    public FastScrollHelper createViewProvider() {
        FastScrollHelper viewProvider = new FastScrollHelper();
        // Every visibility change the helper reports logs a gallery-scroll analytics event.
        viewProvider.setVisibilityListener(this::onGalleryScrolled);
        return viewProvider;
    }

    public final void onGalleryScrolled() {
        // Returns early when the fragment is detached, since logging needs the activity.
        var activity = (BackupProgressActivity) getActivity();
        if (activity == null) {
            return;
        }
        UiEventTracker.logButtonPressedWithMap(activity, UIView.BackupGalleryScroll, UIEventScreen.BackupStatusDetails, activity.buildAnalyticsParams());
    }

    public final void onAppBarOffsetChanged(View multiSelectView, int fastScrollHeight, AppBarLayout appBarLayout, int verticalOffset) {
        // While the multi-select view is visible, appBarOffset keeps its old value, so the next
        // offset seen afterwards is compared against that older one.
        if (multiSelectView != null && multiSelectView.getVisibility() == View.VISIBLE) {
            // Ignore offset changes while the multi-select view is visible
            return;
        }

        if (verticalOffset != appBarOffset) {
            // Shift the fast scroller's bottom margin by the app bar offset
            appBarOffset = verticalOffset;
            // With fastScrollHeight 48 and verticalOffset -20 the bottom margin becomes 28; at
            // offset 0 it returns to 48.
            setFastScrollBottomMargin(fastScrollHeight + verticalOffset);
        }
    }

    /**
     * All the layout coordinates are ignored; each pass sets the margin to the negative height,
     * for example -48 for a height of 48.
     */
    public final void onToolbarLayoutChanged(int fastScrollHeight, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Set the bottom margin whenever the multi-select view is laid out
        setFastScrollBottomMargin(-fastScrollHeight);
    }

    /**
     * Copies the sub-progress byte count onto the adapter's file and asks the adapter to redraw
     * it. It returns the same file so it fits the Optional map in update.
     */
    public final MediaFile updateFileBytes(OperationProgress progress, MediaFile fileBeingBackup) {
        fileBeingBackup.currentBytes = progress.subProgress.currentBytes;
        mediaAdapter.updateItemAsync(fileBeingBackup);
        return fileBeingBackup;
    }

    public final void updateUploadMessage(OperationProgress progress) {
        // The first header is the ProgressFooter added by startUploadOnce; before that it is null
        // and nothing changes.
        ProgressFooter progressFooter = (ProgressFooter) mediaAdapter.getFirstHeader();
        if (progressFooter == null || progressFooter.getTextView() == null) {
            return;
        }
        // View type 1 hides the text entirely; every other type shows the remaining count.
        if (progressActivity.getViewType() == 1) {
            progressFooter.getTextView().setVisibility(View.GONE);
        } else {
            progressFooter.getTextView().setVisibility(View.VISIBLE);
            // Remaining items are total minus current, shown as at least 1. Total 10 and current 4
            // gives 6, while total 5 and current 5 gives 1 rather than 0.
            int n = progress.totalCount - progress.currentCount;
            int items = n != 0 ? n : 1;
            var uploading = Html.fromHtml(progressActivity.getString(com.renratro.android.mediabackup.vault.R.string.uploading_txt));
            var itemsTxt = String.format(progressActivity.getString(com.renratro.android.mediabackup.vault.R.string.items_txt), items);
            // %s turns the parsed HTML into its plain text, so only its characters are joined with
            // the count text.
            progressFooter.getTextView().setText(String.format("%s%s", uploading, itemsTxt));
        }
    }

    /**
     * Both showContent and onLoaded reach this after a load; the flag keeps the header from being
     * added again when loads repeat.
     */
    public final void startUploadOnce() {
        if (!backupStarted) {
            backupStarted = true;
            progressActivity.setBackupState(progressActivity.getViewType(), true);
            if (showProgressOfEachFile) {
                mediaAdapter.addHeader(new ProgressFooter(progressActivity));
            } else {
                fileAdapter.addHeader(new ProgressFooter(progressActivity));
            }
        }
    }

    public void showContent() {
        // Returns when the view is gone, since the views below belong to it.
        if (getView() == null) {
            return;
        }
        loadingProgressBar.setVisibility(View.GONE);
        galleryView.setVisibility(View.VISIBLE);
        startUploadOnce();
    }

    public void notifyFirstItemChanged() {
        if (showProgressOfEachFile) {
            mediaAdapter.notifyItemChanged(0);
        } else {
            fileAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Reveals the fast scroller on any scroll once it has been hidden; scrolls after the view is
     * destroyed are ignored.
     */
    public class ScrollVisibilityListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (getView() == null) {
                return;
            }
            if (BackupMediaFragment.this.fastScroller != null && BackupMediaFragment.this.fastScroller.getVisibility() != View.VISIBLE) {
                BackupMediaFragment.this.fastScroller.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes whichever adapter onCreateView built.
        if (showProgressOfEachFile) {
            mediaAdapter.refresh();
        } else {
            fileAdapter.refresh();
        }
    }

    @Override
    public void onLoaded(int count) {
        // An empty load goes through showContent, which leaves the message text as it is; a
        // non-empty load also hides the message text.
        if (count == 0) {
            showContent();
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            galleryView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            startUploadOnce();
        }
    }

    @Override
    public void onListChanged() {
        // Shows the toast for two seconds unless it is already showing. Polling is started on
        // every list change either way.
        if (toast.getVisibility() != View.VISIBLE) {
            toast.setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getToast(BackupMediaFragment.this).setVisibility(View.GONE);
                }
            }, 2 * 1000);

        }
        progressActivity.startProgressPolling();
    }

    /**
     * Found in onCreateView by id and shown by onListChanged.
     */
    public CustomToast toast;

    public static CustomToast getToast(BackupMediaFragment backupMediaFragment) {
        return backupMediaFragment.toast;
    }

    public static FastScroller getFastScroller(BackupMediaFragment backupMediaFragment) {
        return backupMediaFragment.fastScroller;
    }
}
