/*
 * Shows a media grid for the media types given in its arguments, backed by an adapter chosen by a
 * resource flag, with a floating section header and a fast scroller. onCreateView reads the
 * arguments, builds the adapter, starts its load and adds the scroll listeners. setupFastScroller
 * then ties the fast scroller's bottom margin to the activity's app bar and multi-select view. The
 * adapter reports back through the PlaybackListener callbacks, which swap between the grid and an
 * empty-state child fragment and keep the floating header in step. lastFirstVisiblePosition is
 * shared by the scroll listener and those callbacks, and onDestroyView stops the load and removes
 * the listeners added to activity views.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.fastscroll.FastScroller;
import com.renratro.android.mediabackup.vault.ui.views.CustomToast;
import com.renratro.android.obfuscated.FastScrollHelper;
import com.renratro.android.obfuscated.FloatingHeader;
import com.renratro.android.obfuscated.DefaultMediaAdapter;
import com.renratro.android.obfuscated.MediaGridAdapter3;
import com.renratro.android.obfuscated.MediaListAdapter;
import com.renratro.android.obfuscated.MultiSelectExitListener;
import com.renratro.android.obfuscated.PlaybackListener;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.BackupProgressAdapter;
import com.renratro.android.obfuscated.BitFlags;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;
import java.util.Objects;

public class MediaFragment extends FeatureFragment implements PlaybackListener {
    /**
     * The logger is keyed on the runtime class, so a subclass logs under its own name.
     */
    public Logger logger = LoggerFactory.getLogger(this.getClass());
    public CustomToast toast;

    public RecyclerView recyclerView;
    public MediaGridAdapter3 adapter;

    public FloatingHeader floatingHeader;
    public FloatingHeader.FloatingHeaderHolder headerHolder;
    /**
     * When false, each scroll makes the floating header invisible instead of updating it.
     */
    public boolean headerEnabled = true;
    public boolean multiSelectEnabled = true;

    public FastScroller fastScroller;
    public TextView messageText;
    public ProgressBar loadingProgressBar;
    public EmptyStateFragment emptyStateFragment;

    public List<MediaType> mediaTypes;

    /**
     * Set from the OpenMediaSelection argument and consumed by the first onIndexChanged with a
     * non-empty index, which starts selection mode and clears it, so selection opens at most once.
     */
    public boolean openSelectionPending;

    /**
     * -1 means no first visible position has been recorded yet, which keeps updateFloatingHeader
     * and onIndexChanged from redrawing the header before the first scroll.
     */
    public int lastFirstVisiblePosition = -1;
    /**
     * The last app bar offset applied to the fast scroller margin; it starts at 0, so a first
     * offset of 0 causes no margin change.
     */
    public int appBarOffset;
    public ViewReadyListener viewReadyListener;
    @Nullable
    public Runnable refreshCallback;
    /**
     * These four fields keep the activity views and the listeners added to them so onDestroyView
     * can remove exactly those listeners; left attached to activity views, they would keep calling
     * into this fragment after its view is gone.
     */
    @Nullable
    private AppBarLayout appBarLayoutView;
    @Nullable
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    @Nullable
    private View multiSelectLayoutView;
    @Nullable
    private View.OnLayoutChangeListener selectionLayoutListener;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-renders the adapter's items for the new configuration; it assumes onCreateView has
        // already created the adapter.
        adapter.refresh();
    }

    /**
     * Subclasses can override this; otherwise the feature_sorting boolean resource picks
     * MediaListAdapter when true and DefaultMediaAdapter when false, both given the same
     * RecyclerView and mediaTypes. requireActivity makes it throw if called while detached.
     */
    public MediaGridAdapter3 createAdapter() {
        if (ResourceUtils.getBooleanResource(requireActivity(), R.bool.feature_sorting)) {
            return new MediaListAdapter(getActivity(), recyclerView, mediaTypes);
        } else {
            return new DefaultMediaAdapter(getActivity(), recyclerView, mediaTypes);
        }
    }

    public MediaGridAdapter3 getAdapter() {
        return adapter;
    }

    /**
     * An overridable factory; setupFastScroller installs whatever it returns as the fast
     * scroller's view provider.
     */
    public FastScrollHelper createViewProvider() {
        return new FastScrollHelper();
    }

    /**
     * Returns the adapter's count of leading headers, or 0 before the adapter exists; the header
     * scroll listener uses it as the number of top positions during which the floating header
     * stays hidden.
     */
    public final int getSelectedItemCount() {
        return adapter == null ? 0 : adapter.countLeadingHeaders();
    }

    public List<MediaFile> getSelectedFiles() {
        return adapter.getSelectedItems();
    }

    /**
     * Returns true only when the adapter was in selection mode and its selection was cleared, so a
     * caller can tell whether the call consumed the action.
     */
    public boolean clearSelectionIfActive() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            return true;
        }
        return false;
    }

    public void onSelectionStarted() {
    }

    public void onSelectionEnded() {
    }

    /** Hook for subclasses: the host shows this fragment's tab again. */
    public void onTabShown() {
    }

    /** Stores the host's action that rebuilds this grid. */
    public void setRefreshCallback(@Nullable Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Reveals the fast scroller the first time the list moves and never hides it again; the
     * getView check skips callbacks that arrive after the view is gone.
     */
    public class FastScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (getView() == null) {
                return;
            }

            if (fastScroller != null && fastScroller.getVisibility() != View.VISIBLE) {
                fastScroller.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the floating header at the last recorded first visible position; it is skipped until
     * a scroll has recorded one, or while the adapter is empty.
     */
    public final void updateFloatingHeader() {
        if (lastFirstVisiblePosition != -1 && adapter.getItemCount() > 0) {
            floatingHeader.updateHeader(headerHolder, lastFirstVisiblePosition, adapter);
        }
    }

    /**
     * Maps index to its section header position. If that header is the recorded first visible row,
     * the floating header is redrawn too, then the header row itself is marked changed. Nothing
     * happens while the adapter is empty.
     */
    public final void refreshItemAt(int index) {
        if (adapter.getItemCount() != 0) {
            if (lastFirstVisiblePosition == adapter.findHeaderPosition(index)) {
                floatingHeader.updateHeader(headerHolder, lastFirstVisiblePosition, adapter);
            }

            adapter.notifyItemChanged(adapter.findHeaderPosition(index));
        }
    }

    public class HeaderScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Tracks whether this listener last showed the floating header, so the top-of-list branch
         * hides it only once.
         */
        public boolean headerShown;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // This is also invoked directly with zero deltas after a zoom, so it must cope with
            // being called without any real scroll.
            if (getView() == null || adapter.getItemCount() == 0) {
                return;
            }

            if (!headerEnabled) {
                headerHolder.itemView.setVisibility(View.INVISIBLE);
                headerShown = false;
                return;
            }

            // The cast requires a LinearLayoutManager or a subclass of it; requireNonNull throws
            // if no layout manager is set.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            Objects.requireNonNull(layoutManager);
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                return;
            }

            int selectedCount = getSelectedItemCount();
            // Work is done only when the first visible row changed, or when the first fully
            // visible row lies past the leading headers; repeated scroll events within the same
            // row are otherwise ignored.
            if (firstVisibleItemPosition != lastFirstVisiblePosition || layoutManager.findFirstCompletelyVisibleItemPosition() > selectedCount) {
                int headerPosition;

                lastFirstVisiblePosition = firstVisibleItemPosition;
                // The position is stored before its header is looked up, so even a NO_POSITION
                // header leaves the position recorded for later redraws.
                headerPosition = adapter.findHeaderPosition(firstVisibleItemPosition);

                if (headerPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Near the top of the list the floating header is hidden
                if (firstVisibleItemPosition <= selectedCount && layoutManager.findFirstCompletelyVisibleItemPosition() <= selectedCount) {
                    // Example with one leading header: first visible 0 with first fully visible 1
                    // stays in this branch and hides a shown header. First visible 5 takes the
                    // else branch and shows the title at the header position found for row 5.
                    if (firstVisibleItemPosition == 0 && headerShown) {
                        headerHolder.itemView.setVisibility(View.INVISIBLE);
                        headerShown = false;
                    }
                } else {
                    headerShown = true;
                    floatingHeader.setTitle(adapter.getSectionTitle(headerPosition));
                    floatingHeader.updateHeader(headerHolder, headerPosition, adapter);
                    headerHolder.itemView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public Boolean isContextMissing() {
        return getContext() == null;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Falls back to BitFlags.combineFlags(true, true) when no media type is given, and the
        // first and second flags of the result go to MediaType.generate. requireArguments throws
        // if there are no arguments, so the later getArguments calls cannot return null.
        int mediaTypeFlags = requireArguments().getInt("com.renratro.android.mediabackup.vault.fragment.extra.MediaType", BitFlags.combineFlags(true, true));
        openSelectionPending = getArguments().getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection", false);
        boolean enableMultiSelect = getArguments().getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection", true);
        mediaTypes = MediaType.generate(BitFlags.hasFirstFlag(mediaTypeFlags), BitFlags.hasSecondFlag((mediaTypeFlags)));
        view = inflater.inflate(R.layout.fragment_media, container, false);

        loadingProgressBar = view.findViewById(R.id.sync_loading_items_progress_bar);
        recyclerView = view.findViewById(R.id.media_fragment_gallery_view);
        messageText = view.findViewById(R.id.media_fragment_message_text);

        fastScroller = view.findViewById(R.id.media_fragment_fast_scroll);

        toast = view.findViewById(R.id.customId);

        // The adapter must exist before the floating header, since the header is created and bound
        // from it, and applyPadding then adjusts the header's view through it.
        adapter = createAdapter();
        floatingHeader = adapter.createHeader("");
        headerHolder = floatingHeader.bind(view.findViewById(R.id.media_fragment_floating_header), adapter);

        adapter.applyPadding(headerHolder.itemView);

        // Registers this fragment, which implements PlaybackListener, so the adapter can reach the
        // callbacks below.
        adapter.addSelectionListener(this);
        if (getActivity() instanceof MultiSelectExitListener) {
            MultiSelectExitListener exitListener = (MultiSelectExitListener) getActivity();
            adapter.addZoomListener(exitListener);
        }
        // Selection follows the EnableMediaSelection argument; the RestrictMultiSelect argument,
        // defaulting to true, decides whether the footer is shown.
        adapter.setSelectionEnabled(enableMultiSelect);
        adapter.setFooterShown(getArguments().getBoolean("com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect", true));
        // The load starts before the adapter is attached to the RecyclerView; onDestroyView
        // cancels it.
        adapter.startLoad();
        // multiSelectEnabled is a field that defaults to true and is separate from the
        // EnableMediaSelection argument. onDestroyView calls unregisterReceiver.
        if(multiSelectEnabled) {
            adapter.registerReceiver();
        }
        recyclerView.setAdapter(adapter);

        HeaderScrollListener headerScrollListener = new HeaderScrollListener();

        // A BackupProgressAdapter gets no header scroll listener, but the zoom listener below
        // still calls that same listener directly.
        if (!(adapter instanceof BackupProgressAdapter)) {
            recyclerView.addOnScrollListener(headerScrollListener);
        }

        adapter.addZoomListener(newCellCount -> scrollHeaderListener(headerScrollListener, newCellCount));


        setupFastScroller();

        return view;
    }

    /**
     * newCellCount is ignored; replaying onScrolled with zero deltas recomputes the floating
     * header for the new layout after a zoom.
     */
    public final void scrollHeaderListener(HeaderScrollListener headerScrollListener, int newCellCount) {
        headerScrollListener.onScrolled(recyclerView, 0, 0);
    }

    public final void setupFastScroller() {
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new FastScrollListener());

        FastScrollHelper viewProvider = createViewProvider();
        fastScroller.setViewProvider(viewProvider);
        viewProvider.showHandle();

        // getInt returns 0 when this argument is missing. If the activity view with that id is not
        // an AppBarLayout, including when none is found, no margin listeners are registered.
        int appBarId = requireArguments().getInt("com.renratro.android.mediabackup.vault.fragment.extra.AppBarLayoutId");
        View appBarLayout = requireActivity().findViewById(appBarId);

        int fastScrollerHeight = getResources().getDimensionPixelOffset(R.dimen.fast_scroll_height);
        if (appBarLayout instanceof AppBarLayout) {
            // The multi-select view may be null, and then only the app bar listener is added.
            View multiSelectView = requireActivity().findViewById(R.id.activity_main_multi_select_view);
            appBarLayoutView = (AppBarLayout) appBarLayout;
            offsetChangedListener = (appBarLayout1, verticalOffset) -> onAppBarOffsetChanged(multiSelectView, fastScrollerHeight, appBarLayout1, verticalOffset);
            appBarLayoutView.addOnOffsetChangedListener(offsetChangedListener);
            if(multiSelectView != null) {
                multiSelectLayoutView = multiSelectView;
                selectionLayoutListener = (v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onSelectionLayoutChanged(fastScrollerHeight, v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                multiSelectView.addOnLayoutChangeListener(selectionLayoutListener);
            }
        }
    }

    /**
     * Any layout change of the multi-select view sets the bottom margin to minus the fast scroller
     * height, whatever the new bounds are.
     */
    public final void onSelectionLayoutChanged(int fastScrollerHeight, View v1, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        setFastScrollBottomMargin(-fastScrollerHeight);
    }

    /**
     * Example: with fast_scroll_height at 48 px and the app bar offset moving from 0 to -20, the
     * bottom margin becomes 28 px. While the multi-select view is visible, the margin is left to
     * onSelectionLayoutChanged.
     */
    public final void onAppBarOffsetChanged(View multiSelectView, int fastScrollerHeight, AppBarLayout appBarLayout1, int verticalOffset) {
        // If multi-select is active, fast scroll bar should not move with scrolling
        if(multiSelectView != null && multiSelectView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (verticalOffset != appBarOffset) {
            appBarOffset = verticalOffset;
            setFastScrollBottomMargin(fastScrollerHeight + appBarOffset);
        }
    }

    /**
     * The cast requires the fast scroller to sit in a RelativeLayout; only the bottom margin
     * changes.
     */
    public void setFastScrollBottomMargin(int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fastScroller.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
        fastScroller.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the load started in onCreateView. The activity-view listeners are removed next and
        // their fields cleared, so a later setupFastScroller starts fresh.
        adapter.cancelLoad();
        adapter.unregisterReceiver();

        if (appBarLayoutView != null) {
            appBarLayoutView.removeOnOffsetChangedListener(offsetChangedListener);
            appBarLayoutView = null;
            offsetChangedListener = null;
        }
        if (multiSelectLayoutView != null) {
            multiSelectLayoutView.removeOnLayoutChangeListener(selectionLayoutListener);
            multiSelectLayoutView = null;
            selectionLayoutListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty state is shown here only when loading has finished with no items; during a
        // load, onIndexChanged decides instead.
        if (!adapter.isLoading() && adapter.getItemCount() == 0) {
            showEmptyPlaceholder();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host the view is ready only after onCreateView has finished wiring the
        // adapter.
        if (viewReadyListener != null) {
            viewReadyListener.onViewReady();
        }
    }

    @Override
    public void onIndexChanged(int size) {
        // Each index change hides the progress bar and message text and shows the grid before
        // deciding whether the empty state replaces it.
        loadingProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        if (size == 0) {
            showEmptyPlaceholder();
        } else {
            hideEmptyState();

            if (lastFirstVisiblePosition != -1 && adapter.getItemCount() > 0) {
                floatingHeader.updateHeader(headerHolder, lastFirstVisiblePosition, adapter);
            }

            if (openSelectionPending) {
                adapter.startSelectionMode();
                openSelectionPending = false;
            }

        }
    }

    @Override
    public void onRangeChanged(int start, int end) {
        // Only the end of the changed range is refreshed, through its section header.
        refreshItemAt(end);
    }

    @Override
    public void onStateChanged(boolean loading) {
        updateFloatingHeader();
    }

    @Override
    public void onFinished() {
        updateFloatingHeader();
    }


    /**
     * The header is hidden even without a view, but the rest needs the view. With exactly one
     * media type the empty state is specific to it; otherwise the generic one is requested with
     * null.
     */
    public void showEmptyPlaceholder() {
        headerHolder.itemView.setVisibility(View.GONE);

        if (getView() == null) {
            return;
        }

        if (mediaTypes.size() == 1) {
            loadingProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            showEmptyStateFor(mediaTypes.get(0));
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            showEmptyStateFor(null);
        }
    }

    public void showEmptyStateFor(MediaType mediaType) {
        if (emptyStateFragment == null) {
            // The type code is 0 for null, 1 for Photo and 2 for any other type. The fragment is
            // created once and then reused, so later calls keep the first code.
            emptyStateFragment = EmptyStateFragment.newInstance(mediaType == null ? 0 : (mediaType == MediaType.Photo ? 1 : 2));
        }

        // commitAllowingStateLoss lets the replace run even after state has been saved, as when a
        // load callback arrives late, where commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.empty_state_container, emptyStateFragment).commitAllowingStateLoss();
    }

    public void hideEmptyState() {
        // The fragment is removed only when visible, so calling this with no empty state shown
        // does nothing.
        if (emptyStateFragment != null && emptyStateFragment.isVisible()) {
            getChildFragmentManager().beginTransaction().remove(emptyStateFragment).commitAllowingStateLoss();
        }
    }

    public void setViewReadyListener(ViewReadyListener readyListener) {
        viewReadyListener = readyListener;
    }

    /**
     * The host sets this callback to learn when the fragment's view exists.
     */
    public interface ViewReadyListener {
        void onViewReady();
    }
}
