/*
 * Shows groups of similar images for one screen category, one adapter entry per group, and keeps a
 * set of selected files across all groups. groups and the inherited items list are kept in step by
 * index: every removal or insertion touches both and notifies the same position. Keep-all actions,
 * delete results and a local keep broadcast all funnel through removeFromGroups, which shrinks
 * groups and drops those that become too small. Running delete totals decide, through
 * launchSummaryIfDone, when the activity hands over to a summary screen or closes.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.OptimizeImagesCleanedUpActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver;
import com.renratro.android.mediabackup.vault.service.KeepAllImagesWorker;
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OptimizeStorageGroupAdapter extends MediaGridAdapter2<MediaFile,
        RecyclerView.ViewHolder> implements MediaFileAdapter.SelectionCallbacks {

    /**
     * Always false in this class.
     */
    public final boolean selectable = false;
    /**
     * Selected files from every group in one set, so a file counts once however many groups hold
     * it.
     */
    public final Set<MediaFile> selectedFiles = new HashSet<>();

    public String screenCategory;
    /**
     * One list of files per displayed group, with the same index as the matching entry in items.
     */
    public List<ArrayList<MediaFile>> groups;
    public int itemWidth;
    public int columnCount;
    public ThumbnailLoader spanHelper;
    public UIEventScreen screen;
    public final String source;
    /**
     * Running totals of files and bytes removed through delete results; launchSummaryIfDone needs
     * both above zero before it reports done.
     */
    public int deletedCount = 0;
    public long deletedBytes = 0;
    public boolean launchedFromPush;
    @NonNull
    public final KeptMediaReceiver keptReceiver;
    public GroupData groupData;

    public OptimizeStorageGroupAdapter(@NonNull Activity activity, @NonNull UIEventScreen screen, boolean launchedFromPush,
            String screenCategory, String source) {
        super(activity);
        this.screen = screen;
        this.launchedFromPush = launchedFromPush;
        this.screenCategory = screenCategory;
        this.source = source;
        // Group data is read from the cache for this category, but groups stays empty until
        // setGroupData supplies the lists.
        groupData = OptimizeStorageCache.getInstance().getGroupData(this.screenCategory);
        groups = new ArrayList<>(0);
        keptReceiver = new KeptMediaReceiver();
        // clearItems must run before the thumbnail loader is sized, because it computes itemWidth
        // and columnCount, which are 0 until then.
        clearItems();
        spanHelper = new ThumbnailLoader(activity);
        spanHelper.setOverrideSize(itemWidth, itemWidth);
    }

    @Override
    public void applySelection(MediaFile file, boolean selected, DetectedImagesGroupAdapter.GroupViewHolder holder) {
        // Adding or removing a single file keeps the set free of duplicates, whatever the previous
        // state was.
        if(selected) {
            selectedFiles.add(file);
        }else{
            selectedFiles.remove(file);
        }
        //let the activity know that our selection changed
        for(PlaybackListener listener : selectionListeners) {
            // Listeners get the new selection size and the position of the group that changed.
            listener.onRangeChanged(selectedFiles.size(), holder.getAdapterPosition());
        }
        //redraw the view
        notifyDataSetChanged();
    }

    @Override
    public void startSelectionMode() {
        super.startSelectionMode();
        // Entering selection mode always starts from an empty selection.
        selectedFiles.clear();
    }

    /** Starts selection mode with the files of every group selected. */
    public void selectAll() {
        // startSelectionMode clears the set first, so the result is exactly the files of the
        // current groups. Listeners are told position 0 because no single group changed.
        startSelectionMode();
        for (ArrayList<MediaFile> group : groups) {
            selectedFiles.addAll(group);
        }
        for (PlaybackListener listener : selectionListeners) {
            listener.onRangeChanged(selectedFiles.size(), 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Handle clicks on the 'Keep All' button at the footer of every group of images
     * @param view the clicked button, tagged with its group view holder
     */
    public void onKeepAllClicked(@NonNull Button view) {
        // The button's tag carries its group's view holder, and the holder's adapter position
        // gives the group index. An invalid position, such as one from a holder already removed,
        // ends the call.
        int groupIdx = ((DetectedImagesGroupAdapter.GroupViewHolder) view.getTag()).getAdapterPosition();
        if (!AppUtils.isValidIndex(groups, groupIdx)) {
            return;
        }

        ArrayList<MediaFile> files = groups.get(groupIdx);

        //trigger analytics event
        HashMap<String, String> eventDict = UploadAnalytics.buildTotalsMapFromList(files);
        // The totals map is extended with the category and a source, which defaults to
        // OptimizeStorage when none was given.
        eventDict.put("screenCategory", screenCategory);
        //default source of the event
        eventDict.put("source", "OptimizeStorage");
        if (source != null) { //replace the source if it is not NULL
            eventDict.put("source", source);
        }
        UiEventTracker.logButtonPressedWithMap(activity, UIView.OptimizeStorageKeepAll, screen, eventDict);

        //remove group from internal list
        setRangeSelected(groupIdx, false);//this makes sure the group was un-selected
        // The group is dropped from groups and items at the same index before notifying, keeping
        // both lists in step.
        groups.remove(groupIdx);
        items.remove(groupIdx);
        //remove group from adapted list
        notifyItemRemoved(groupIdx);

        // The group is already gone from groups, so the removal inside keepAllFiles affects only
        // other groups that still hold the same files.
        keepAllFiles(files);
    }

    public void keepAllFiles(ArrayList<MediaFile> files) {
        // Keeping does not add to the deleted totals. Groups lose a file only when they become
        // empty, because autoRemove is false here.
        GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(activity, screenCategory, UIEventScreen.OptimizeStorage);
        //remove from the list displayed
        removeFromGroups(files, false);

        //call for 'Keep All'
        KeepAllImagesWorker.enqueueKeepAll(files);

        // Kept files update the category stats with the false flag, while delete results use true.
        OptimizeStorageCache.getInstance().updateStats(activity, screenCategory, files.size(), AppUtils.totalFileSize(files), false);
        // The message gets onKeepAllComplete as its callback, together with 2500L as its last
        // argument.
        DeleteCallbacks.showMessage(activity, R.string.photos_kept_title, activity.getString(R.string.photos_kept_message ),
                () -> onKeepAllComplete(), 2500L);

    }

    public final void onKeepAllComplete() {
        clearSelection();

        // The screen is left only when no groups remain. The summary is preferred; failing that, a
        // launch from a push opens the main sync screen, otherwise the activity just finishes.
        if (groups != null && groups.isEmpty()) {
            if (!launchSummaryIfDone(true)) {
                if (launchedFromPush) {
                    AppUtils.navigateSyncMainActivity(activity, true);
                } else {
                    activity.finish();
                }
            }
        }
    }

    public void onSelectAllClicked(DetectedImagesGroupAdapter.GroupViewHolder holder) {
        int groupIdx = holder.getAdapterPosition();
        if (!AppUtils.isValidIndex(groups, groupIdx)) {
            return;
        }

        //current state of the button before the click
        String currentState = holder.selectAllText.getText().toString();
        // The click selects when the button currently reads "select all" and deselects otherwise,
        // and the text then flips. For a button reading "deselect all", the group's files leave
        // the set and the text returns to "select all".
        boolean select = activity.getString(R.string.blurry_images_select_all)
                .equals(currentState);

        //set the new text on the button
        holder.selectAllText.setText(select ?
                R.string.blurry_images_deselect_all
                : R.string.blurry_images_select_all);

        List<MediaFile> files = groups.get(groupIdx);
        //apply the selected to every item in the group
        if (select) {
            selectedFiles.addAll(files);
        } else {
            selectedFiles.removeAll(files);
        }

        //let the activity know that our selection changed
        for(PlaybackListener listener : selectionListeners) {
            listener.onRangeChanged(selectedFiles.size(), groupIdx);
        }
        //redraw the view
        notifyDataSetChanged();
    }

    /**
     * Each file is removed from the first group that holds it and no further groups, with position
     * tracking that group's index in items. With autoRemove a group left with one file is dropped;
     * a group of 2 losing one becomes a group of 1 and is removed. Without autoRemove only an
     * emptied group is dropped, and any other changed group is redrawn in place.
     */
    public final void removeFromGroups(List<MediaFile> files, boolean autoRemove) {
        for (MediaFile file : files) {
            int position = 0;
            Iterator<ArrayList<MediaFile>> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                ArrayList<MediaFile> group = groupIterator.next();
                if (group.remove(file)) {
                    if ((autoRemove && group.size() <= 1) || group.size()==0) {
                        // Removing through the iterator lets the loop go on over groups without a
                        // concurrent modification error, and items loses the same index.
                        groupIterator.remove();
                        items.remove(position);
                        notifyItemRemoved(position);
                    } else {
                        notifyItemChanged(position);
                    }
                    break;
                }
                position++;
            }
        }
    }


    @Override
    public void onItemsLoaded(List<MediaFile> realItems) {

    }

    @NonNull
    @Override
    public List<MediaFile> loadItems(@NonNull Context context) {
        return Collections.emptyList();
    }

    @Override
    public void onPostRemove(List<MediaFile> files, long totalSize, UIEventAction category) {
        applyFileAction(files, totalSize, category);
    }

    @Override
    public void onPostLoad(List<MediaFile> files, long totalSize, UIEventAction category) {
        applyFileAction(files, totalSize, category);
    }

    @Override
    public void onItemsRemoved(List<MediaFile> items) {

    }

    /**
     * Deletes and loads share this handling. Empty or null input changes nothing, not even the
     * totals.
     */
    private void applyFileAction(List<MediaFile> files, long totalSize, UIEventAction category) {

        if (files == null || files.isEmpty()) {
            return;
        }

        // These totals feed launchSummaryIfDone, which needs both the count and the bytes to be
        // above zero.
        deletedCount += files.size();
        deletedBytes += totalSize;
        //remove from the current list
        removeFromGroups(files, true);
        OptimizeStorageCache.getInstance().updateStats(activity, screenCategory,
                files.size(), totalSize, true);
        OptimizeStorageCache.getInstance().removeFiles(activity, files, screenCategory);

        // The list refresh runs as the callback passed to handleActionResult.
        DeleteCallbacks.handleActionResult(activity, category, this::refreshAfterChange);
    }

    public final void refreshAfterChange() {
        //anything left to show, if not head to summary
        if (groups != null && groups.isEmpty() && !launchSummaryIfDone(true)) {
            if (launchedFromPush) {
                AppUtils.navigateSyncMainActivity(activity, true);
            } else {
                activity.finish();
            }
        } else {
            notifyDataSetChanged();
            clearSelection();
        }
    }


    @Override
    public boolean listensNewItemScanned() {
        return false;
    }

    @Override
    public void addItems(@NonNull List<MediaFile> items) {
        //do nothing
    }

    @Override
    public String getSectionTitle(int position) {
        return null;
    }

    @Override
    public List<AdapterItem> getItemsInSection(int position) {
        return null;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean hasHeader() {
        return false;
    }

    public void bindHeader(@NonNull TextView title, @NonNull TextView action, int groupIdx) {
        // Group index beyond the current list, nothing to bind
        if (groupIdx >= groups.size()) {
            return;
        }
        ArrayList<MediaFile> group = groups.get(groupIdx);
        title.setText(activity.getString(R.string.grouped_photos_header_text_format,
                group.size(), groupData.getDisplayName()));
        // The select-all action shows only in selection mode. It reads "deselect all" once every
        // file of the group is selected, which also holds for an empty group.
        action.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
        action.setText(selectedFiles.containsAll(group) ?
                R.string.blurry_images_deselect_all
                : R.string.blurry_images_select_all);
    }

    /**
     * groupIdx must be a valid index into groups, as get throws otherwise.
     */
    public MediaFileAdapter createItemHolder(DetectedImagesGroupAdapter.GroupViewHolder holder, int groupIdx) {
        return new MediaFileAdapter(this, holder.itemView.getContext(), holder,
                groups.get(groupIdx), this, source);
    }

    /**
     * Get a list of selected media files
     * @return a copy of the current selection
     */
    @Override
    public List<MediaFile> getSelectedItems() {
        return new ArrayList<>(selectedFiles);
    }

    @Override
    public boolean isSelected(MediaFile file) {
        return selectedFiles.contains(file);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Installs FastItemAnimator on every RecyclerView the adapter is attached to.
        recyclerView.setItemAnimator(new FastItemAnimator());
    }

    @Override
    public void clearItems() {
        // Column count comes from the landscape (tablet) or portrait (phone) table at zoomIndex. Worked example:
        // 1080 px wide, 16 px margin, 4 columns, gridPadding 2 gives (1080 - 32) / 4 - 4 = 258,
        // using integer division.
        columnCount = DeviceUtils.isTablet(activity)
                ? MediaGridAdapter2.landscapeColumns[zoomIndex]
                : MediaGridAdapter2.portraitColumns[zoomIndex];
        // screen width minus the card margins, split over the columns, minus the padding around each item
        itemWidth = (activity.getResources().getDisplayMetrics().widthPixels - activity.getResources()
                .getDimensionPixelOffset(com.renratro.android.mediabackup.vault.att.R.dimen.similar_images_cardview_margin)
                * 2) / columnCount - MediaGridAdapter2.gridPadding * 2;
        // The loaded groups are kept; only the grid metrics are recomputed before the redraw.
        notifyDataSetChanged();
    }

    @Override
    public void applyColumns(int itemWidth) {
        //do nothing
    }

    @Override
    public void cancelLoad() {
        if(spanHelper != null) {
            // Shuts down the thumbnail loader's executor when one exists.
            spanHelper.shutdownExecutor();
        }
    }

    @Override
    public void registerReceiver() {
        // Deletion broadcasts go to receiver and the full-view keep broadcast goes to
        // keptReceiver. Both are local, and unregisterReceiver removes both.
        receiver = new AdapterBroadcastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted");
        intentFilter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice");

        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);

        // register an additional receiver to account for kept images
        LocalBroadcastManager.getInstance(activity).registerReceiver(keptReceiver,
                new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView"));
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        // Both local receivers registered in registerReceiver are unregistered after the
        // superclass has done its part.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(keptReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    public boolean launchSummaryIfDone(boolean canCleanUpActivity) {
        // Done when something was deleted (with cleanup allowed) or, without cleanup, when no groups are left
        boolean done = (canCleanUpActivity && deletedCount > 0 && deletedBytes > 0) || (!canCleanUpActivity && groups != null && groups.isEmpty());
        if (done) {
            // The summary gets the category, its display name (empty without group data), the
            // delete totals, the push flag and the source. This activity then finishes.
            Intent deletedIntent = new Intent(activity, OptimizeImagesCleanedUpActivity.class);
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenType",
                    UIEventScreen.OptimizeStorageDeleteComplete.toString());
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory", screenCategory);
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName",
                    groupData==null?"":groupData.getDisplayName());
            // Also pass deletion details onto summary screen
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", deletedBytes);
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", deletedCount);
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification",
                    launchedFromPush);
            deletedIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source);
            activity.startActivity(deletedIntent);
            activity.finish();
            return true;
        }
        return false;
    }

    public void setGroupData(@NonNull GroupData groupData) {
        this.groupData = groupData;
        groups = this.groupData.getGroups();
        // Placeholder entries are appended to items from its current size up to the number of
        // groups, so items keeps pace with groups. With 2 items and 5 groups, entries 2, 3 and 4
        // are added and each insertion is notified. Items beyond the group count are left as they
        // are.
        for(int i = items.size(); i < groups.size(); i ++){
            items.add(new DetectedImagesGroupAdapter());
            notifyItemInserted(i);
        }
    }

    public String getScreenCategory() {
        return screenCategory;
    }

    public int getBaseSpan() {
        return MediaGridAdapter2.gridPadding;
    }

    public ThumbnailLoader getSpanHelper() {
        return spanHelper;
    }

    /**
     * Handles a file kept from the full view, one file at a time.
     */
    public class KeptMediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaFile kept = intent.getParcelableExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile");
            // A broadcast without the media file extra is ignored.
            if (kept == null) return; // do not act if null

            // 'repackage' this MediaFile as a list with just one element for operations below
            List<MediaFile> keptList = new ArrayList<>(1);
            keptList.add(kept);

            //remove from the list displayed
            removeFromGroups(keptList, true);

            //call for 'Keep All'
            KeepAllImagesWorker.enqueueKeepAll(keptList);

            OptimizeStorageCache.getInstance().updateStats(activity, screenCategory, keptList.size(),
                    AppUtils.totalFileSize(keptList), false);

            notifyDataSetChanged();
        }
    }
}
