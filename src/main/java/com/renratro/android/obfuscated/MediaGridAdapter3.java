/*
 * Drives a date-sectioned media grid in a RecyclerView. loadItems queries MediaFileQuery, waiting
 * while a sync runs. onItemsLoaded drops hidden files and refreshes rows already shown, and
 * addItems groups the rest with a MediaSortStrategy into FloatingHeader sections, merging into
 * existing sections or inserting new ones. The shared items list mixes header rows and
 * MediaItemViewHolder rows, and removeItems keeps it free of empty and trailing headers.
 * clearItems derives column count and cell width from orientation and zoom level, and the
 * constructor runs it before onAttachedToRecyclerView builds the GridLayoutManager. Taps either
 * toggle selection with drag-select or open SyncItemSwipeViewerActivity, and pinch gestures feed a
 * ScaleGestureDetector.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.sync.service.SyncWorker;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.ui.adapter.SmoothScrollGridLayoutManager;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaGridAdapter3 extends MediaGridAdapter2<MediaFile, MediaItemViewHolder.Holder> implements SectionTitleProvider {
    /**
     * Set from the feature_pinch_zooming boolean resource in the constructor; while false,
     * onPinchTouch never passes events to the scale detector.
     */
    public boolean pinchZoomEnabled;

    /**
     * Drag-select touch listener. onPinchTouch passes it touch events when selection is enabled,
     * and onItemClick uses it to start or anchor a drag.
     */
    public DragSelectTouchListener loadFiles;

    public final View.OnClickListener itemClickListener;

    public final ThumbnailLoader thumbnailLoader;

    public final WatermarkAnimator gestureHelper;

    /**
     * True only while onItemsLoaded runs addItems. It makes insertHeaderSection search for a
     * sorted position instead of appending the new section at the end.
     */
    public boolean addingItems;

    public final List<MediaType> mediaTypes;
    public RecyclerView recyclerView;
    /**
     * Number of grid columns, set by clearItems; the span-size lookup also uses it to make
     * non-media rows fill a whole row.
     */
    public int spanCount;
    /**
     * Pixel width of one cell, computed in clearItems; the constructor sizes thumbnails from it.
     */
    public int spanWidth;
    /**
     * While true, insertIntoSection and insertHeaderSection skip per-row notifications.
     * applyColumns sets it around a rebuild and then issues one notifyDataSetChanged.
     */
    public boolean suppressNotify;
    public String sourceName;
    /**
     * Kept so that a repeated onAttachedToRecyclerView can remove the previous listener before
     * adding a new one instead of stacking them.
     */
    public RecyclerView.OnChildAttachStateChangeListener childAttachListener;

    /**
     * Installed as the RecyclerView focus listener; losing focus halts any scroll or fling in
     * progress.
     */
    public final void handleFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            recyclerView.stopScroll();
        }
    }

    /**
     * Mutates the passed list: files that could never be shown (filtered type, duplicate or
     * restricted) are removed from it. Other files are matched to rows through equals against a
     * freshly created MediaItemViewHolder.
     */
    public void removeItems(final List<MediaFile> removedFiles) {
        final Iterator<MediaFile> iterator = removedFiles.iterator();
        while (iterator.hasNext()) {
            final MediaFile file = iterator.next();
            if (isFilteredOut(file) || file.isDuplicate() || file.isRestricted()) {
                iterator.remove();
            } else {
                final int index = items.indexOf(createItem(file));
                if (index >= 0) {
                    items.remove(index);
                    notifyItemRemoved(index);

                    // After removing the row at index, item is the row before it and nextItem is
                    // the row now at index. For [H1, A, H2, B], removing A at 1 leaves [H1, H2,
                    // B]; both neighbours are headers, so the empty H1 is dropped. item is null
                    // when index is 0 or the removed row was the last one.
                    AdapterItem item = index - 1 < 0 || index >= items.size() ? null : items.get(index - 1);
                    AdapterItem nextItem = index < items.size() ? items.get(index) : null;

                    // Drop a header that is left without items
                    if (item instanceof FloatingHeader && nextItem instanceof FloatingHeader) {
                        items.remove(index - 1);
                        notifyItemRemoved(index - 1);
                    }
                }
            }
        }
        // A header left at the end has no files after it. For example, [H1, A] minus A leaves
        // [H1]; the pair check above skips it because index 1 is past the end, so the header is
        // removed here.
        final int lastIndex = items.size() - 1;
        if (items.size() > 0) {
            final AdapterItem item = items.get(lastIndex);
            if (item instanceof FloatingHeader) {
                items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }

        }
        // Listeners are told the index is 0 once no rows remain.
        if (items.isEmpty()) {
            for (final PlaybackListener listener : selectionListeners) {
                listener.onIndexChanged(0);
            }
        }
    }

    /**
     * createItem passes this to every item as a method reference, so items read the current width
     * after the column count changes.
     */
    public int getItemWidth() {
        return spanWidth;
    }

    /**
     * The file list reaches the viewer through a static field of SyncItemSwipeViewerActivity, not
     * through the intent, so the same list object is shared; only the selected index travels as an
     * extra.
     */
    public void startViewer(final List<MediaFile> selectedFiles, final int selected, final boolean isFromBackupProgressScreen) {
        final Intent intent = new Intent(activity, SyncItemSwipeViewerActivity.class);
        SyncItemSwipeViewerActivity.mediaFileList = selectedFiles;
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", selected);
        // From the backup progress screen, the download, share, edit and favorite buttons are
        // hidden and only delete is shown; from anywhere else it is the reverse.
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", !isFromBackupProgressScreen);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", !isFromBackupProgressScreen);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", !isFromBackupProgressScreen);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", !isFromBackupProgressScreen);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDeleteButton", isFromBackupProgressScreen);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", sourceName);
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.FromBackupProgressScreen", isFromBackupProgressScreen);
        activity.startActivity(intent);
    }

    @Override
    public void clearItems() {
        // Column count comes from the landscape or portrait array at the current zoomIndex.
        spanCount = DeviceUtils.isLandscape(activity)
                ? landscapeColumns[zoomIndex] : portraitColumns[zoomIndex];
        // The screen width is split across the columns, minus the gridPadding the item decoration
        // adds on both sides. For example, 1080 px with 4 columns and padding 2 gives 270 - 4 =
        // 266.
        spanWidth = activity.getResources().getDisplayMetrics().widthPixels / spanCount - gridPadding * 2;
        // Assumes the attached layout manager is a GridLayoutManager; before one is set, only the
        // fields are updated.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
        }
    }

    @Override
    @NonNull
    public List<MediaFile> loadItems(@NonNull final Context context) {
        // Blocking: while SyncWorker reports a running sync and the query finds nothing, it sleeps
        // the calling thread in 2-second steps, so it must not run on the main thread. It returns
        // an empty list as soon as no sync is running.
        List<MediaFile> files = new MediaFileQuery(context).queryAvailableFilesByType(mediaTypes);
        // Keep polling while a sync is running and nothing has been found yet
        while (files.size() == 0 && SyncWorker.isRunning()) {
            SystemClock.sleep(2000);
            files = new MediaFileQuery(context).queryAvailableFilesByType(mediaTypes);
        }

        return files;
    }

    @Override
    public synchronized void addItems(@NonNull final List<MediaFile> items) {
        // Each date group is matched to an existing row through equals on a new FloatingHeader. A
        // match merges the files into that section; otherwise a new section is inserted.
        MediaSortStrategy<?> sortStrategy = MediaSortStrategy.SortUtil.createStrategy(activity, currentSpan);
        final Map<String, List<MediaFile>> groups = groupByDate(items);
        for (Map.Entry<String, List<MediaFile>> group : groups.entrySet()) {
            FloatingHeader header = createHeader(group.getKey());
            List<MediaFile> groupItems = group.getValue();
            int headerIdx = this.items.indexOf(header);
            if (headerIdx >= 0) {
                insertIntoSection(sortStrategy, headerIdx, groupItems);
            } else {
                insertHeaderSection(sortStrategy, header, groupItems);
            }
        }
    }

    /**
     * Gathers the new files plus the media rows between the header and the next header, lets
     * prepare order them, then walks that order and inserts only files not already present. The
     * position also advances for existing rows. For example, section [H, B, D] plus C is ordered
     * B, C, D, and C goes in at header + 2. This keeps order only if existing rows already follow
     * the strategy.
     */
    public final void insertIntoSection(MediaSortStrategy<?> sortStrategy, int headerPosition, List<MediaFile> items) {
        List<MediaFile> mediaParcelables = new ArrayList<>(items);

        for (int i = headerPosition + 1; i < this.items.size(); i += 1) {
            AdapterItem item = this.items.get(i);
            if (item instanceof FloatingHeader) {
                break;
            }
            if (item instanceof MediaItemViewHolder) {
                final MediaFile file = (MediaFile) item.getData();
                if (!mediaParcelables.contains(file)) {
                    mediaParcelables.add(file);
                }
            }
        }

        // The loop below inserts in whatever order prepare leaves in the list.
        sortStrategy.prepare(mediaParcelables);
        for (final MediaFile file : mediaParcelables) {
            headerPosition++;
            MediaItemViewHolder watermarkImageView = createItem(file);
            if (!this.items.contains(watermarkImageView)) {
                this.items.add(headerPosition, watermarkImageView);
                if (!suppressNotify) {
                    notifyItemInserted(headerPosition);
                }
            }
        }
    }

    public final void insertHeaderSection(MediaSortStrategy<?> sortStrategy, FloatingHeader header, List<MediaFile> items) {
        // Defaults to appending the section at the end of the list.
        int headerIdx = this.items.size();

        // Each header followed by a media row is tested: that row's file and the first new file
        // are ordered with prepare. If the existing file ends up second, the new section goes just
        // before that header. The items argument must not be empty here because of items.get(0).
        if (addingItems) {
            // Place the new section before the first section whose first item sorts after the new items
            for (int i = 0, j = 1; i < this.items.size(); i += 1, j += 1) {
                if (j < this.items.size() && this.items.get(i) instanceof FloatingHeader) {
                    AdapterItem adapterItem = this.items.get(j);

                    if (adapterItem instanceof MediaItemViewHolder) {
                        MediaFile compare = (MediaFile) adapterItem.getData();

                        List<MediaFile> parcelables = new ArrayList<>(2);
                        parcelables.add(compare);
                        parcelables.add(items.get(0));

                        sortStrategy.prepare(parcelables);

                        if ((parcelables.get(1)).equals(compare)) {
                            headerIdx = i;
                            break;
                        }
                    }
                }
            }
        }

        // Files inside the new section are added in the order given, without calling prepare.
        this.items.add(headerIdx++, header);

        for (final MediaFile file : items) {
            this.items.add(headerIdx++, createItem(file));
        }

        if (!suppressNotify) {
            // headerIdx ends one past the last file, so the range starts at the header. For
            // example, a header at 5 with 3 files ends at 9, giving start 5 and count 4.
            notifyItemRangeInserted(headerIdx - items.size() - 1, items.size() + 1);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // From here on it configures the recyclerView field set in the constructor, not the
        // argument.
        this.recyclerView.setItemViewCacheSize(0);
        // Negative horizontal padding cancels the outer gridPadding added by the item decoration,
        // so edge cells sit flush while neighbouring cells keep 2 × gridPadding between them.
        applyPadding(this.recyclerView);
        this.recyclerView.setItemAnimator(new FastItemAnimator());
        GridLayoutManager manager = new SmoothScrollGridLayoutManager(this.activity, this.spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                AdapterItem item = items.get(position);
                // Media rows take one column; headers and any other row span all spanCount
                // columns.
                return item instanceof MediaItemViewHolder ? 1 : spanCount;
            }
        });
        if (childAttachListener != null) {
            this.recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        }
        childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Reapplies the selection overlay every time a cell is attached. The AdapterItem
                // is read from the tag of the cell's watermark image.
                if (!(view instanceof WatermarkImageView)) {
                    return;
                }
                WatermarkImageView watermarkImageView = (WatermarkImageView) view;
                AdapterItem mediaItem = (AdapterItem) watermarkImageView.getWatermarkImage().getTag();
                boolean markedForDeletion = isSelectionMode() && isSelected(mediaItem);
                watermarkImageView.getOverlayWatermarkImage().setVisibility(markedForDeletion ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        };
        this.recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
        this.recyclerView.setLayoutManager(manager);
        // Each recycled holder goes through recycleHolder to release its image work.
        this.recyclerView.setRecyclerListener(this::recycleHolder);

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(activity,
                new PinchZoomListener(this));

        this.recyclerView.setOnTouchListener((view, motionEvent) ->
                onPinchTouch(scaleGestureDetector, view, motionEvent));
        this.recyclerView.setOnFocusChangeListener(this::handleFocusChange);
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setClipChildren(false);

        // Removes every existing decoration, from the last index down so removals don't shift
        // indices still to visit, so re-attaching adds only one padding decoration.
        for (int i = this.recyclerView.getItemDecorationCount() - 1; i >= 0; i -= 1) {
            this.recyclerView.removeItemDecorationAt(i);
        }

        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                outRect.set(gridPadding, gridPadding, gridPadding, gridPadding);
            }
        });
    }

    /**
     * For a media cell, clears the Glide request on its content view and cancels any pending
     * thumbnail load for the MediaFile kept in the view's tag.
     */
    private void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof MediaItemViewHolder.Holder) {
            final WatermarkImageView watermarkImageView = (WatermarkImageView) holder.itemView;
            Glides.withContext(activity.getApplicationContext()).clear(watermarkImageView.getContentView());
            final MediaFile file = (MediaFile) watermarkImageView.getTag();
            thumbnailLoader.cancelLoad(file);
        }

    }

    public void applyPadding(View view) {
        view.setPadding(-gridPadding, 0, -gridPadding, 0);
    }

    public int getSpanCount() {
        return spanCount;
    }

    // Backup progress lists: their leading row is a status row whose holder is a
    // BackupStatusHolder (see ProgressFooter).

    /** Holder of the status row, or null while that row is not laid out. */
    @Nullable
    public RecyclerView.ViewHolder getStatusHolder() {
        // The status row is expected at adapter position 0; returns null without a RecyclerView or
        // when that row is not laid out.
        return recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(0);
    }

    public void showInProgress() {
        RecyclerView.ViewHolder holder = getStatusHolder();
        // Does nothing unless that holder is a BackupStatusHolder with a progress view.
        if (holder instanceof BackupStatusHolder && ((BackupStatusHolder) holder).getProgressView() != null) {
            ((BackupStatusHolder) holder).getProgressView().setVisibility(View.VISIBLE);
        }
    }

    public int getCount() {
        return getItemCount();
    }

    public int getLastPosition() {
        // Returns -1 when there are no rows.
        return getItemCount() - 1;
    }

    public void scrollTo(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public MediaGridAdapter3(Activity activity, RecyclerView recyclerView, List<MediaType> mediaTypes) {
        super(activity);

        setHasStableIds(true);
        // Pinch zoom is enabled per build through a boolean resource.
        pinchZoomEnabled = ResourceUtils.getBooleanResource(activity, R.bool.feature_pinch_zooming);
        this.mediaTypes = mediaTypes;
        this.recyclerView = recyclerView;
        loadFiles = new DragSelectTouchListener(this);
        itemClickListener = new ItemClickListener();
        gestureHelper = new WatermarkAnimator();
        thumbnailLoader = new ThumbnailLoader(activity.getApplicationContext());
        // clearItems must run before the thumbnail size is set, because spanWidth is 0 until then.
        // Thumbnails use half the cell width; for example, 266 gives 133 by 133.
        clearItems();
        int spanSize = (int) (spanWidth * .5);
        thumbnailLoader.setOverrideSize(spanSize, spanSize);
    }

    public boolean isFilteredOut(MediaFile file) {
        // Photos are dropped unless Photo is in mediaTypes, and videos unless Video is; a file
        // that is neither is never filtered out.
        return file.isPhoto() && !mediaTypes.contains(MediaType.Photo)
                || file.isVideo() && !mediaTypes.contains(MediaType.Video);
    }

    public MediaItemViewHolder createItem(MediaFile file) {
        return new MediaItemViewHolder(file, this::getItemWidth, gestureHelper, thumbnailLoader, itemClickListener, longClickListener);
    }

    public FloatingHeader createHeader(String dateHeader) {
        return new FloatingHeader(dateHeader, clickListener, super.itemClickListener);
    }

    /**
     * Not a pure test: for a file that passes the filters, updateItem refreshes an existing row
     * and notifies it, and the file is then hidden from insertion. The || short-circuits, so
     * filtered files never reach updateItem.
     */
    public final boolean shouldHide(final MediaFile file) {
        return isFilteredOut(file) || file.isDuplicate() || file.isRestricted()
                // An item that is already shown gets updated in place instead of added again
                || updateItem(file) >= 0;


    }

    /**
     * Returns the file's row index, or -1. It relies on equals to match a new wrapper to the
     * existing row and assumes that row is a MediaItemViewHolder.
     */
    public int updateItem(MediaFile file) {
        int updateIndex = items.indexOf(createItem(file));
        if (updateIndex >= 0) {
            MediaItemViewHolder existing = (MediaItemViewHolder) items.get(updateIndex);
            existing.setFile(file);
            notifyItemChanged(updateIndex);
        }

        return updateIndex;
    }

    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            if (view instanceof WatermarkImageView) {
                WatermarkImageView watermarkImageView = (WatermarkImageView) view;
                // The watermark image's tag holds the AdapterItem, while the outer view's tag
                // holds the MediaFile.
                AdapterItem item = (AdapterItem) watermarkImageView.getWatermarkImage().getTag();
                final MediaFile file = (MediaFile) watermarkImageView.getTag();
                // In selection mode a tap toggles selection; otherwise it opens the viewer as from
                // the ordinary screen, not the backup progress screen.
                if (isSelectionMode()) {
                    onItemClick(watermarkImageView, item, file);
                } else {
                    openViewerForFile(watermarkImageView, item, file, false);
                }
            }
        }
    }

    /**
     * When pinch zoom is on, the scale detector always sees the event first. The result is true,
     * consuming the event, only when selection is enabled and the drag listener handles it.
     */
    public final boolean onPinchTouch(final ScaleGestureDetector scaleGestureDetector, final View view, final MotionEvent event) {
        if (pinchZoomEnabled) {
            scaleGestureDetector.onTouchEvent(event);
        }
        return selectionEnabled && loadFiles.onTouch(view, event);


    }

    public void setPinchEnabled(final boolean pinchEnabled) {
        this.pinchZoomEnabled = pinchEnabled;
    }

    /** Whether files are grouped under date headers; without, they form one untitled section. */
    public boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Without headers, all files form one section under an empty key in an immutable single-entry
     * map. Otherwise the sort strategy for the current span does the grouping.
     */
    public Map<String, List<MediaFile>> groupByDate(List<MediaFile> files) {
        if (!isHeaderEnabled()) {
            return java.util.Collections.singletonMap("", files);
        }
        final MediaSortStrategy<?> sortStrategy = MediaSortStrategy.SortUtil.createStrategy(activity, currentSpan);
        return MediaSortStrategy.SortUtil.groupByStrategy(sortStrategy, files);
    }

    @Override
    public void onPostRemove(@NonNull List<MediaFile> files, long items, UIEventAction operation) {
        removeItems(files);
    }

    @Override
    public void onPostLoad(List<MediaFile> files, long items, UIEventAction operation) {
        // Only refreshes rows for files already shown, through onItemsRemoved; no rows are added.
        onItemsRemoved(files);
    }

    @Override
    public void onItemsRemoved(List<MediaFile> files) {
        // Each non-null file that passes the same filters as removeItems updates its existing row
        // in place; files with no row are ignored.
        for (MediaFile file : files) {
            if (file != null && !isFilteredOut(file) && !file.isDuplicate() && !file.isRestricted()) {
                updateItem(file);
            }
        }
    }

    @Override
    public void onItemsLoaded(List<MediaFile> files) {
        // Mutates the caller's list, which must be modifiable. Afterwards only files that are
        // neither hidden nor already shown remain.
        files.removeIf(this::shouldHide);
        if (files.size() > 0) {
            boolean firstItems = this.items.isEmpty();
            addingItems = true;
            addItems(files);
            addingItems = false;
            // When the grid started empty, listeners receive the new row count, which includes
            // header rows.
            if (firstItems) {
                for (PlaybackListener listener : selectionListeners) {
                    listener.onIndexChanged(items.size());
                }
            }
        }
    }

    @Override
    public void cancelLoad() {
        // The thumbnail executor is shut down before the base cancel runs.
        thumbnailLoader.shutdownExecutor();
        super.cancelLoad();
    }

    @Override
    public String getSectionTitle(int position) {
        int headerPosition = findHeaderPosition(position);
        if (headerPosition == -1) {
            return null;
        }
        AdapterItem item = items.get(headerPosition);
        // A header's data is its title string.
        return (String) item.getData();
    }

    @Override
    public String getSectionName(int position) {
        if (position >= items.size()) {
            return null;
        }
        AdapterItem adapterItem = items.get(position);

        MediaFile lastTouchedFile;
        if (adapterItem instanceof FloatingHeader) {
            // A header reports the date of the file right after it. This relies on a header never
            // being the last row, which removeItems maintains.
            lastTouchedFile = (MediaFile) items.get(position + 1).getData();
        } else if (adapterItem instanceof MediaItemViewHolder) {
            lastTouchedFile = (MediaFile) adapterItem.getData();
        } else {
            return null;
        }

        return new FileSizeFormatter(activity).format(lastTouchedFile.fileCreationDate)
                .toUpperCase();
    }

    @Override
    public void applyColumns(final int expectedCount) {
        // Rebuilds the grid from getSelectedParcelables with per-row notifications suppressed,
        // then refreshes everything at once. addingItems is false here, so new sections are
        // appended in group order.
        final List<MediaFile> files = getSelectedParcelables();
        removeItems(false);
        suppressNotify = true;
        addItems(files);
        suppressNotify = false;
        notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    public MediaGridAdapter3(final Activity activity,
                             final RecyclerView recyclerView,
                             final List<MediaType> mediaTypes,
                             @Nullable final String sourceName) {
        this(activity, recyclerView, mediaTypes);
        // sourceName is sent as the Source extra by startViewer and may be null.
        this.sourceName = sourceName;
    }

    public void openViewerForFile(final WatermarkImageView clickedView,
                                  final AdapterItem mediaItem,
                                  final MediaFile file,
                                  final boolean isFromBackupProgressScreen) {

        // Returns silently without media access.
        if (!PermissionCheck.checkMediaAccess(activity)) {
            return;
        }

        final List<MediaFile> selectedParcelables = getSelectedParcelables();
        int selected = 0;

        final ArrayList<MediaFile> selectedFiles = new ArrayList<>(selectedParcelables.size());

        // selected becomes the clicked file's position in the list. It stays 0 if the file is
        // absent and takes the last match if the file appears more than once.
        for (final MediaFile mediaFile : selectedParcelables) {
            if (file.equals(mediaFile)) {
                selected = selectedFiles.size();
            }
            selectedFiles.add(mediaFile);
        }

        startViewer(selectedFiles, selected, isFromBackupProgressScreen);
    }

    public void onItemClick(WatermarkImageView clickedView,
                            final AdapterItem mediaItem,
                            final MediaFile file) {
        final int mediaIndex = items.indexOf(mediaItem);

        // With drag-select active, tapping a row that is already selected starts a drag from its
        // index. Otherwise, when drag-select is active, the row's screen position becomes the drag
        // start point, and in either case the row's selection is flipped.
        if (loadFiles.isDragSelectActive() && isSelected(mediaItem)) {
            loadFiles.startDragSelection(mediaIndex);
        } else {
            if (loadFiles.isDragSelectActive()) {
                final int[] location = new int[2];
                clickedView.getLocationOnScreen(location);
                loadFiles.setStartPoint(location[0], location[1]);
            }
            setSelected2(!isSelected(mediaItem), mediaIndex);
        }
    }

    @Override
    public List<AdapterItem> getItemsInSection(int position) {
        List<AdapterItem> sectionItems = new ArrayList<>();

        // position is a header's index; the section's files start on the row after it, and an
        // empty list is returned when the header is the last row.
        position += 1;

        if (position >= items.size()) {
            return sectionItems;
        }

        for (; position < items.size(); position += 1) {
            AdapterItem mediaItem = items.get(position);

            if (mediaItem instanceof FloatingHeader) {
                break;
            }
            if (mediaItem instanceof MediaItemViewHolder) {
                sectionItems.add(mediaItem);
            }
        }

        return sectionItems;
    }

    /**
     * A HeaderBinder row maps to the next FloatingHeader after it, a header maps to itself, and a
     * media row maps to the nearest header at or above it. Anything else, or an index out of
     * range, gives -1.
     */
    public int findHeaderPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        AdapterItem item = items.get(position);
        int idx;
        if (item instanceof HeaderBinder) {
            for (idx = position + 1; idx < items.size(); idx += 1) {
                if (items.get(idx) instanceof FloatingHeader) {
                    return idx;
                }
            }
        } else if (item instanceof FloatingHeader) {
            return position;
        } else if (item instanceof MediaItemViewHolder) {
            for (idx = position; idx >= 0; idx -= 1) {
                if (items.get(idx) instanceof FloatingHeader) {
                    return idx;
                }
            }
        }
        return -1;
    }
}
