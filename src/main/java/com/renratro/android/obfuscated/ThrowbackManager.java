/*
 * Fills a horizontal RecyclerView strip with throwbacks and opens the one that is tapped. load()
 * starts a LoadTask on the AsyncTask thread pool. Its doInBackground builds the list from server
 * throwbacks and then device ones, and its onPostExecute, on the main thread, swaps that list into
 * throwbackItems, refreshes the adapter and reports the count. PreviewAdapter binds straight from
 * throwbackItems, which removeItems also edits. setRecyclerView attaches the adapter, and release
 * cancels the task, detaches the adapter and shuts down the thumbnail loader's executor.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.activity.ThrowbackActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.model.ThrowbackItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads the throwbacks (server offers first, then photos taken on this day in past years) and
 * shows them as a horizontal strip; tapping one opens it in ThrowbackActivity.
 */
public class ThrowbackManager {
    /** At most this many throwbacks are shown. */
    public static final int MAX_ITEMS = 5;
    /** Device throwbacks look back this many years. */
    public static final int YEARS_BACK = 10;

    /**
     * Called with the throwback count after each finished load and after each removeItems; the
     * count can be 0.
     */
    public interface ItemCountListener {
        void onItemCount(int itemCount);
    }

    public final Context context;
    /**
     * The list the adapter shows; within this class only onPostExecute and removeItems change it,
     * and each follows its change with notifyDataSetChanged.
     */
    public final List<ThrowbackItem> throwbackItems = new ArrayList<>();
    public final ThumbnailLoader thumbnailLoader;
    public final PreviewAdapter adapter = new PreviewAdapter();
    public ItemCountListener itemCountListener;
    public RecyclerView recyclerView;
    /**
     * Starts as an empty reference, so until setActivity runs, openThrowback goes through the
     * application context; the weak reference does not keep the activity from being collected.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    public LoadTask loadTask;

    public ThrowbackManager(Context context) {
        this.context = context.getApplicationContext();
        thumbnailLoader = new ThumbnailLoader(this.context);
    }

    public void setItemCountListener(ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    public List<ThrowbackItem> getThrowbackItems() {
        // Returns the live list, not a copy: changes a caller makes to it skip the adapter's
        // notification.
        return throwbackItems;
    }

    /** Loads the throwbacks in the background; the count listener is told the result. */
    public void load() {
        // A call made while a task is pending or running is ignored; a new task starts only when
        // none exists or the last one has finished.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Sizes the items again, e.g. after the screen was rotated. */
    public void refreshLayout() {
        adapter.notifyDataSetChanged();
    }

    /** Takes the given files out of the throwbacks; throwbacks left without files are dropped. */
    public void removeItems(List<MediaFile> mediaFiles) {
        // The iterator lets emptied throwbacks be removed during the loop. For example, an item
        // with files A and B keeps B when [A] is removed, and is dropped when [A, B] is removed.
        Iterator<ThrowbackItem> iterator = throwbackItems.iterator();
        while (iterator.hasNext()) {
            ThrowbackItem item = iterator.next();
            for (MediaFile mediaFile : mediaFiles) {
                item.removeMediaFile(mediaFile);
            }
            if (item.mediaFiles == null || item.mediaFiles.isEmpty()) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
        notifyItemCount();
    }

    public void release() {
        if (loadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a load still
            // running never writes into the list afterwards.
            loadTask.cancel(true);
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        thumbnailLoader.shutdownExecutor();
    }

    public final void notifyItemCount() {
        if (itemCountListener != null) {
            itemCountListener.onItemCount(throwbackItems.size());
        }
    }

    public final void openThrowback(ThrowbackItem item) {
        UiEventTracker.logThrowbackPreview(context, item, throwbackItems.size(), UIEventScreen.Gallery, false);
        // The item is handed over through a static setter, not the Intent, so it has to be set
        // before the activity starts.
        ThrowbackActivity.setCurrentItem(item);
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(new Intent(activity, ThrowbackActivity.class));
        } else {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, ThrowbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<Void, Void, List<ThrowbackItem>> {
        @Override
        public List<ThrowbackItem> doInBackground(Void... voids) {
            // Server throwbacks come first, and the device is asked only for the rest; for
            // example, 2 from the server leaves room for 3 from the device.
            List<ThrowbackItem> items = new ArrayList<>(ThrowbackHelper.getServerThrowbacks(context, MAX_ITEMS));
            if (items.size() < MAX_ITEMS) {
                // One throwback a period: the device's for a period the server has one for is left out.
                for (ThrowbackItem device : ThrowbackHelper.getDeviceThrowbacks(context, YEARS_BACK, MAX_ITEMS - items.size())) {
                    // A device throwback whose rangeValue and rangeUnit match an item already
                    // taken, from the server or the device, is skipped, so fewer than MAX_ITEMS
                    // may come back.
                    if (items.stream().noneMatch(item -> item.rangeValue == device.rangeValue && item.rangeUnit == device.rangeUnit)) {
                        items.add(device);
                    }
                }
            }
            return items;
        }

        @Override
        public void onPostExecute(List<ThrowbackItem> items) {
            // Runs on the main thread, so the load's result replaces the list the adapter reads
            // only there.
            throwbackItems.clear();
            throwbackItems.addAll(items);
            adapter.notifyDataSetChanged();
            notifyItemCount();
        }
    }

    /** Square cover (first photo) of each throwback with its title on top. */
    public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return throwbackItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView titleView = new TextView(parent.getContext());
            titleView.setTextColor(Color.WHITE);
            titleView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
            // Eight dp in pixels: one dp is densityDpi/160 px, so densityDpi/20 is 8 dp, for
            // example 24 px at 480 dpi.
            int padding = parent.getResources().getDisplayMetrics().densityDpi / 20;
            titleView.setPadding(padding, padding, padding, padding);
            frame.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the frame.
            return new RecyclerView.ViewHolder(frame) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThrowbackItem item = throwbackItems.get(position);
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Two and a half items fit the screen width, so the strip shows there is more.
            int size = frame.getResources().getDisplayMetrics().widthPixels * 2 / 5;
            // Each square's side is 2/5 of the screen width, for example 432 px on a 1080 px
            // screen. It is set on every bind, so the rebinding in refreshLayout picks up a new
            // width.
            frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView imageView = (ImageView) frame.getChildAt(0);
            TextView titleView = (TextView) frame.getChildAt(1);
            titleView.setText(item.getTitle(frame.getContext()));
            thumbnailLoader.setOverrideSize(size, size);
            if (item.mediaFiles != null && !item.mediaFiles.isEmpty()) {
                thumbnailLoader.load(item.mediaFiles.get(0), imageView);
            }
            // The listener is replaced on each bind and captures the item at this position.
            frame.setOnClickListener(v -> openThrowback(item));
        }
    }
}
