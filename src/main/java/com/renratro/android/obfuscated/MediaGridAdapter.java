/*
 * Shows pending media files of the given types in a zoomable grid inside a BackupProgressActivity.
 * LoadMediaTask runs loadItems on a background thread. On the main thread, addItems then merges
 * the result with the files already shown, runs the sort strategy and inserts new holders after
 * the leading non-file rows. After that the receiver's queued intents are flushed and the listener
 * gets the count. The activity's view type gates the work: loads and removals apply only for type
 * 2, and additions are skipped for type 1. A scroll listener logs an analytics event when
 * scrolling stops and adds bottom padding while the last item is visible.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver;
import com.renratro.android.mediabackup.vault.ui.views.WatermarkImageView;

import java.util.ArrayList;
import java.util.List;

public class MediaGridAdapter extends MediaGridAdapter3 {
  public BackupProgressAdapter.Listener listener;
  public final BackupProgressActivity activity2;

  public MediaGridAdapter(BackupProgressActivity activity, RecyclerView recyclerView,
      List<MediaType> mediaTypes, BackupProgressAdapter.Listener listener) {
    super(activity, recyclerView, mediaTypes);
    activity2 = activity;
    this.listener = listener;
    setPinchEnabled(true);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // Records whether the bottom padding was added, so it is cleared once, on the first idle
      // stop away from the end, rather than on every stop.
      public boolean paddingApplied = false;

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The manager is cast to GridLayoutManager, so a different non-null manager would throw
        // ClassCastException here.
        LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
          return;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          UiEventTracker.logButtonPressedWithMap(MediaGridAdapter.getActivity(MediaGridAdapter.this), UIView.BackupGalleryScroll,
              UIEventScreen.BackupStatusDetails,
              MediaGridAdapter.getActivity(MediaGridAdapter.this).buildAnalyticsParams());
          // extra bottom padding once the last item is visible
          if (layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
            // The bottom padding is one column width (spanWidth); both branches keep the
            // horizontal padding at negative gridPadding, so only the bottom changes.
            recyclerView.setPadding(-MediaGridAdapter2.gridPadding, 0, -MediaGridAdapter2.gridPadding, spanWidth);
            paddingApplied = true;
          } else if (paddingApplied) {
            paddingApplied = false;
            recyclerView.setPadding(-MediaGridAdapter2.gridPadding, 0, -MediaGridAdapter2.gridPadding, 0);
          }
        }
      }
    });
  }

  @NonNull
  @Override
  public List<MediaFile> loadItems(@NonNull Context ctx) {
    return new MediaFileQuery(ctx).queryPendingFilesByType(mediaTypes);
  }

  public int getPositionOffset(MediaFile file) {
    // Only pending files take the base offset (after the leading headers); others are placed
    // with offset 0.
    return file.isPending() ? countLeadingHeaders() : 0;
  }

  @Override
  public void onItemsLoaded(List<MediaFile> items) {
    if (activity2.getViewType() == 2) {
      super.onItemsLoaded(items);
    }
  }

  /**
   * Removal only drops files that are no longer pending; pending files passed in stay in the grid.
   */
  @Override
  public void onItemsRemoved(List<MediaFile> items) {
    if (activity2.getViewType() != 2) {
      return;
    }

    // remove all items that should not be here
    List<MediaFile> itemsToRemove = new ArrayList<>(items.size());
    for (MediaFile item : items) {
      if (!item.isPending()) {
        itemsToRemove.add(item);
      }
    }
    removeItems(itemsToRemove);
  }

  @Override
  public void clearItems() {
    // Rather than clearing rows, this recomputes the column count for the orientation and zoom
    // level, doubles it, and derives each span's pixel width; e.g. 4 columns on a 1080px-wide
    // screen become 8 spans of 135px.
    spanCount = DeviceUtils.isLandscape(activity) ? MediaGridAdapter2.landscapeColumns[zoomIndex] : MediaGridAdapter2.portraitColumns[zoomIndex];

    spanCount *= 2;

    spanWidth = activity.getResources().getDisplayMetrics().widthPixels / spanCount;
    // The new span count reaches the grid only if a layout manager is attached; otherwise
    // spanCount and spanWidth change alone.
    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
      ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
    }
  }

  @Override
  public synchronized void addItems(@NonNull List<MediaFile> items) {
    if (((BackupProgressActivity) activity).getViewType() == 1) {
      return;
    }

    // Files already shown are merged into the new list so the whole set goes through the strategy
    // together; every row without MediaFile data adds 1 to offset, so with 2 such rows, insertion
    // starts at position 2.
    List<MediaFile> allItems = new ArrayList<>(items);
    int offset = 0;
    for (int i = 0; i < this.items.size(); i++) {
      AdapterItem item = this.items.get(i);
      if (item.getData() != null && item.getData() instanceof MediaFile) {
        allItems.add((MediaFile) item.getData());
      } else {
        offset++;
      }
    }

    // prepare runs on the merged list before it is walked, so any reordering it does decides the
    // insert positions.
    MediaSortStrategy.SortUtil
        .createStrategy(activity, currentSpan)
        .prepare(allItems);

    for (MediaFile file : allItems) {
      MediaItemViewHolder holder = createItem(file);
      // A file is skipped only if its new holder equals an existing one; offset advances either
      // way, so each file keeps its place in the prepared order.
      if (!this.items.contains(holder)) {
        this.items.add(offset, holder);
        notifyItemInserted(offset);
      }
      offset++;
    }
  }

  @SuppressLint("StaticFieldLeak")
  @Override
  public AsyncTask<Void, Object, List<MediaFile>> createLoadTask(boolean firstLoad) {
    return new LoadMediaTask();
  }

  @Override
  public MediaItemViewHolder createItem(MediaFile file) {
    // Every holder built here clears the lower-right watermark after the normal bind, so cells in
    // this grid show none.
    return new MediaItemViewHolder(file, this::getItemWidth, gestureHelper, thumbnailLoader, clickListener, longClickListener) {
      @Override
      public void bind(MediaItemViewHolder.Holder holder, int position, MediaGridAdapter2 adapter) {
        super.bind(holder, position, adapter);
        ((WatermarkImageView) holder.itemView).clearLowerRightWatermark();
      }
    };
  }

  @SuppressLint("StaticFieldLeak")
  public class LoadMediaTask extends AsyncTask<Void, Object, List<MediaFile>> {
    @Override
    public List<MediaFile> doInBackground(Void... voids) {
      return loadItems(MediaGridAdapter.getActivity(MediaGridAdapter.this));
    }

    @Override
    public void onPostExecute(@NonNull List<MediaFile> items) {
      loading = false;
      // An empty result skips adding and the receiver flush, but the listener is still told the
      // count, 0.
      if (items.size() > 0) {
        addItems(items);
        AdapterBroadcastReceiver<MediaFile> receiver = MediaGridAdapter.this.receiver;
        if (null != receiver) {
          // Intents queued while loading are flushed only after the loaded items have been added.
          receiver.flushQueuedIntents();
        }
      }
      MediaGridAdapter.getListener(MediaGridAdapter.this).onLoaded(items.size());
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      loading = true;
    }
  }

  /**
   * Static accessor that the load task uses to reach the listener.
   */
  public static BackupProgressAdapter.Listener getListener(MediaGridAdapter mediaGridAdapter) {
    return mediaGridAdapter.listener;
  }

  /**
   * Static accessor for the activity, used by the scroll listener and the load task.
   */
  public static BackupProgressActivity getActivity(MediaGridAdapter mediaGridAdapter) {
    return mediaGridAdapter.activity2;
  }
}
