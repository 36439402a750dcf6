/*
 * Shows the images of one cached optimization category, selected by tag, in a media grid and
 * handles deleting and keeping them. loadItems refreshes OptimizeStorageCache from the vault
 * client, then reads the tag's group. Deletions arrive through onPostRemove or onPostLoad into
 * handleRemovedItems, while keeps arrive through keepItems or keptReceiver; both paths update the
 * grid and the cache. The running deletedCount and deletedBytes totals decide whether
 * showCompletionIfDone opens the summary screen and finishes the activity. keptReceiver is
 * registered and removed separately from the base receiver, so registerReceiver and
 * unregisterReceiver must be called as a pair.
 */
package com.renratro.android.obfuscated

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.renratro.android.home.settings.device.DeviceSetting
import com.renratro.android.home.sync.file.MediaType
import com.renratro.android.home.sync.file.model.MediaFile
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.activity.OptimizeImagesCleanedUpActivity
import com.renratro.android.mediabackup.vault.analytics.UIEventAction
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.analytics.UIView
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.fragment.OptimizeCategoryFragment
import com.renratro.android.mediabackup.vault.http.VaultApiClient
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo
import com.renratro.android.mediabackup.vault.receiver.AdapterBroadcastReceiver
import com.renratro.android.mediabackup.vault.service.KeepAllImagesWorker
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager
import com.renratro.android.mediabackup.vault.util.weeklygoals.WeeklyGoalObserver
import com.renratro.android.obfuscated.FloatingHeader.FloatingHeaderHolder
import java.util.Collections

class OptimizeImagesAdapter(
    activity: Activity,
    mediaGrid: RecyclerView,
    mediaTypes: List<MediaType>,
    isLaunchedFromPushNotification: Boolean,
    tag: String,
    source: String
) :
    MediaGridAdapter3(activity, mediaGrid, mediaTypes) {
    /**
     * Within this class, only handleRemovedItems changes this value, by subtracting each
     * removedSize.
     */
    var remainingBytes: Long = 0
    /**
     * Called after each non-empty removal so the listener can refresh its options.
     */
    var invalidateOptionsListener: OptimizeCategoryFragment.DataReadyListener? = null
    var isLaunchedFromPushNotification: Boolean
    /**
     * The totals accumulate over the adapter's lifetime. When showCompletionIfDone is called with
     * true, deletedCount and deletedBytes must both be above zero for the summary screen to open.
     */
    var deletedCount = 0
    var deletedBytes: Long = 0
    /**
     * Selects the category in OptimizeStorageCache and is passed to the viewer, the summary screen
     * and the analytics parameters.
     */
    var tag: String = ""
    var source: String = ""

    var optimizedImagesData: GroupData? = null

    init {
        // Fixed span value; applySpan and applyColumns force the same value whatever they are
        // passed.
        currentSpan = -2
        this.isLaunchedFromPushNotification = isLaunchedFromPushNotification
        this.tag = tag
        this.source = source
        // Cached group read at construction. The header and section titles read it, and loadItems
        // reassigns it after each load.
        this.optimizedImagesData = OptimizeStorageCache.getInstance().getGroupData(this.tag)
    }

    /**
     * The item list goes to the viewer through a static field rather than the intent, so it must
     * be set before startActivity. The extras hide download, share and favorite and show keep and
     * edit.
     */
    override fun startViewer(items: List<MediaFile>, position: Int, isRestricted: Boolean) {
        val intent = Intent(activity, SyncItemSwipeViewerActivity::class.java)
        SyncItemSwipeViewerActivity.mediaFileList = items
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayKeepButton", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayFavoriteButton", false)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", true)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", tag)
        intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source)
        activity.startActivity(intent)
    }

    override fun loadItems(context: Context): List<MediaFile> {
        // Before setup is complete, an empty list is returned without fetching or touching the
        // cache or optimizedImagesData.
        if (!DeviceSetting.SetupCompleted.getValue<Boolean>(context)) {
            return Collections.emptyList()
        }
        // If the fetch fails, the error is only logged and the code below still reads whatever the
        // cache already holds.
        try {
            val vaultClient = VaultApiClient(context)

            // Refresh the cached optimization results before reading this category
            val data: List<ImageOptimizationInfo> = vaultClient.getOptimizeImageResults()
            OptimizeStorageCache.getInstance().setOptimizeImageResults(context, data)
            // Set only after the results were stored; an exception thrown earlier skips it.
            OptimizeStorageCache.getInstance().resultsLoaded = true

            // Notify WeeklyGoalObserver about the fetched data
            WeeklyGoalObserver.getInstance()
                .notifyDataChanged(WeeklyGoalObserver.DataType.TYPE_DATA_CHANGED)
        } catch (e: Exception) {
            logger.e("Error while fetching optimizeImageResults", e)
        }

        // Reassigning here keeps the header and section titles in step with the latest load; the
        // value is null if the cache has no group for tag.
        val imagesData = OptimizeStorageCache.getInstance().getGroupData(tag)
        optimizedImagesData = imagesData

        val imageOptimizationInfo: List<MediaFile>
        // A group whose imageCount is 0 yields an empty list even if its imagesList still has
        // entries.
        if (imagesData == null || imagesData.imageCount == 0) {
            imageOptimizationInfo = Collections.emptyList()
        } else {
            imageOptimizationInfo = imagesData.imagesList
        }
        return imageOptimizationInfo
    }

    /**
     * Opens the cleanup summary screen when there is something to report.
     *
     * @return `true` if the summary screen was started and this activity finished.
     */
    fun showCompletionIfDone(hasRemovedItems: Boolean): Boolean {
        // There are two cases. After removals, both totals must be positive; without removals, the
        // grid must be empty. For example, hasRemovedItems true, deletedCount 3 and deletedBytes 0
        // returns false and nothing is started.
        if ((hasRemovedItems && deletedCount > 0 && deletedBytes > 0) || (!hasRemovedItems && itemCount == 0)) {
            val completionIntent = Intent(activity, OptimizeImagesCleanedUpActivity::class.java)
            completionIntent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ScreenType",
                UIEventScreen.OptimizeStorageDeleteComplete.toString()
            )
            completionIntent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ScreenCategory",
                tag
            )

            // The display name is sent as null when no group data has been loaded.
            completionIntent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.ScreenDisplayName",
                if (optimizedImagesData != null) optimizedImagesData!!.displayName else null
            )

            completionIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", deletedBytes)
            completionIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesCount", deletedCount)
            completionIntent.putExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification",
                isLaunchedFromPushNotification
            )

            completionIntent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.Source", source)
            activity.startActivity(completionIntent)
            // Returning true means the current screen is also finishing, so callers should not go
            // on to refresh it.
            activity.finish()
            return true
        }
        return false
    }

    /**
     * Shared handling for removed items: updates the totals, the cache and the adapter.
     */
    fun handleRemovedItems(
        removedItems: List<MediaFile>,
        removedSize: Long,
        analyticsEventAction: UIEventAction?
    ) {
        // An empty list is a no-op: no totals, cache, listener or analytics callback is touched.
        if (removedItems.size > 0) {
            deletedCount += removedItems.size
            deletedBytes += removedSize

            // Every removal is recorded on both sides: in the adapter's running totals and,
            // through recordDeleted and removeImages, in the cached category.
            remainingBytes -= removedSize
            OptimizeStorageCache.getInstance().recordDeleted(activity, tag, removedItems.size, removedSize)

            // Selection is cleared before removeItems so no removed item stays selected.
            selectedItems.clear()
            OptimizeStorageCache.getInstance().removeImages(activity, removedItems, tag)

            removeItems(removedItems)

            if (invalidateOptionsListener != null) {
                invalidateOptionsListener!!.onReady()
            }

            // The grid is refreshed or the screen closed only through this callback; with a null
            // action, neither refreshOrFinish nor notifyDataSetChanged runs here.
            if (analyticsEventAction != null) {
                DeleteCallbacks.handleActionResult(
                    activity,
                    analyticsEventAction,
                    Runnable { this.refreshOrFinish() }
                )
            }
        }
    }

    /**
     * When the grid is empty and the summary screen does not open, this returns to the main sync
     * screen if launched from a push notification, or else finishes the activity. A non-empty grid
     * is simply redrawn.
     */
    private fun refreshOrFinish() {
        // Because itemCount is checked first, showCompletionIfDone is only attempted once the grid
        // is empty.
        if (itemCount == 0 && !showCompletionIfDone(true)) {
            if (isLaunchedFromPushNotification) {
                AppUtils.navigateSyncMainActivity(activity, true)
            } else {
                activity.finish()
            }
        } else {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Removal and load callbacks share the same handling.
     */
    override fun onPostRemove(
        removedItems: List<MediaFile>,
        removeSize: Long,
        analyticsEventAction: UIEventAction?
    ) {
        handleRemovedItems(removedItems, removeSize, analyticsEventAction)
    }

    override fun onPostLoad(
        removedItems: List<MediaFile>,
        deletedSize: Long,
        analyticsEventAction: UIEventAction?
    ) {
        handleRemovedItems(removedItems, deletedSize, analyticsEventAction)
    }

    /**
     * Keeps the given items: removes them from the adapter and the cached category,
     * logs the action and shows a confirmation.
     */
    fun keepItems(items: ArrayList<MediaFile>) {
        // Keeping does not add to deletedCount or deletedBytes. If the category is emptied only by
        // keeps, the later showCompletionIfDone(true) returns false and the screen closes without
        // the summary.
        selectedItems.clear()
        removeItems(items)

        OptimizeStorageCache.getInstance().removeImages(
            activity, items,
            tag
        )
        GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(
            activity,
            tag,
            UIEventScreen.OptimizeStorage
        )

        // The totals map built from the kept items is extended with button, screen, category and
        // source keys before logging.
        val params = UploadAnalytics.buildTotalsMapFromList(items)
        params["button"] = UIView.OptimizeStorageKeep.toString()
        params["screen"] = UIEventScreen.OptimizeStorageCategory.toString()
        params["screenCategory"] = tag
        params["source"] = source
        UiEventTracker.logButtonPressedRaw(activity, params)

        // The refresh runs from the message callback, not right away, so the grid is redrawn only
        // once that callback fires.
        DeleteCallbacks.showMessage(
            activity, R.string.photos_kept_title,
            activity.getString(R.string.photos_kept_message), Runnable { this.refreshAfterKeepOrFinish() },
            2500
        )
    }

    /**
     * Same flow as refreshOrFinish, except that the selection is cleared first.
     */
    private fun refreshAfterKeepOrFinish() {
        clearSelection()
        if (itemCount == 0 && !showCompletionIfDone(true)) {
            if (isLaunchedFromPushNotification) {
                AppUtils.navigateSyncMainActivity(activity, true)
            } else {
                activity.finish()
            }
        } else {
            this.notifyDataSetChanged()
        }
    }

    /**
     * The requested count is ignored; the fixed span is always applied.
     */
    override fun applySpan(count: Int) {
        super.applySpan(-2)
    }

    /**
     * Returning false opts this adapter out of newly scanned items, so the grid shows only the
     * cached category.
     */
    override fun listensNewItemScanned(): Boolean {
        return false
    }

    override fun registerReceiver() {
        // The two delete actions go to AdapterBroadcastReceiver; the kept action goes to
        // keptReceiver, which unregisterReceiver removes separately.
        @Suppress("UNCHECKED_CAST")
        receiver = AdapterBroadcastReceiver(this as MediaGridAdapter2<MediaFile, RecyclerView.ViewHolder>)

        val filter = IntentFilter()
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeleted")
        filter.addAction("com.renratro.android.home.intent.sync.action.SyncItemDeletedFromDevice")

        // receiver was assigned two lines above, so the non-null assertion holds here.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver!!, filter)

        val keptFilter = IntentFilter("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView")
        LocalBroadcastManager.getInstance(activity).registerReceiver(keptReceiver, keptFilter)
    }

    override fun applyColumns(columns: Int) {
        // The span stays fixed regardless of the requested value
        currentSpan = -2
        super.applyColumns(-2)
    }

    /**
     * The base class removes the main receiver; keptReceiver must be removed here or it stays
     * registered.
     */
    override fun unregisterReceiver() {
        super.unregisterReceiver()

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(keptReceiver)
    }

    /**
     * When cached data with a list exists, the given title is replaced by "<list size>
     * <displayName>", e.g. 12 images named Name give "12 Name". Otherwise the title passed in must
     * be non-null.
     */
    override fun createHeader(title: String?): FloatingHeader {
        var title = title
        if (optimizedImagesData != null && optimizedImagesData!!.imagesList != null) {
            title =
                optimizedImagesData!!.imagesList!!.size.toString() + " " + optimizedImagesData!!.displayName
        }

        return object : FloatingHeader(title!!, clickListener, itemClickListener) {
            override fun bind(
                holder: FloatingHeaderHolder?,
                position: Int,
                adapter: MediaGridAdapter2<*, *>?
            ) {
                super.bind(holder, position, adapter)
                // The action label reads deselect-all only while in selection mode with this
                // header selected, and select-all otherwise.
                if (holder!!.actionView != null) {
                    holder.actionView!!.setText(
                        if (isSelectionMode && isSelected(this)
                        ) R.string.blurry_images_deselect_all
                        else R.string.blurry_images_select_all
                    )
                }
            }
        }
    }

    /**
     * Uses the same "<list size> <displayName>" format as createHeader, falling back to the base
     * title when no list is cached.
     */
    override fun getSectionTitle(position: Int): String {
        if (optimizedImagesData != null && optimizedImagesData!!.imagesList != null) {
            return optimizedImagesData!!.imagesList!!.size.toString() + " " + optimizedImagesData!!.displayName
        }

        return super.getSectionTitle(position)
    }

    /**
     * Handles one file kept from the full-screen viewer; an intent without the file extra is
     * ignored. The file is queued for the keep worker, dropped from the grid, and subtracted in
     * place from the cached group's totals. For example, totalSize 5000, imageCount 4 and a
     * 1200-byte file give 3800 and 3.
     */
    val keptReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val file = intent.getParcelableExtra<MediaFile?>(
                "com.renratro.android.mediabackup.vault.activity.extra.MediaFile"
            )
                ?: return

            val keptItem: MutableList<MediaFile> = ArrayList<MediaFile>(1)
            keptItem.add(file)

            KeepAllImagesWorker.enqueueKeepAll(keptItem)

            selectedItems.clear()
            removeItems(keptItem)

            // Update the cached category totals
            val groupData: GroupData =
                OptimizeStorageCache.getInstance().getGroupData(this@OptimizeImagesAdapter.tag)
            groupData.totalSize = groupData.totalSize - file.fileSize
            groupData.imageCount = groupData.imageCount - 1

            this@OptimizeImagesAdapter.notifyDataSetChanged()
        }
    }
}
