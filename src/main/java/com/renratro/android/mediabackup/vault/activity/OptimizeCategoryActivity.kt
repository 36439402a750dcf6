/*
 * Shows one storage-optimization category in a screen that hosts an OptimizeCategoryFragment, with
 * Keep and Delete buttons that act on the current selection or, when nothing is selected, on the
 * adapter's selectedParcelables. setupViews reads the intent extras into fields, reuses or creates
 * the tagged fragment, and wires click listeners to companion functions that take the activity as
 * an explicit argument. The fragment's adapter calls back through listener methods
 * (onIndexChanged, onStateChanged, onRangeChanged, onFinished, onZoomChanged), which switch the
 * toolbar's right title view and relabel the two buttons through updateButtons. When
 * launchedFromPush is set, the activity observes OptimizeStorageCache from onCreate until back
 * press or onDestroy, and refreshes its title or closes once the category is empty.
 * requestMediaDelete stores a callback that onActivityResult later answers.
 */
package com.renratro.android.mediabackup.vault.activity

import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.renratro.android.home.sync.file.model.MediaFile
import com.renratro.android.mediabackup.vault.R
import com.renratro.android.mediabackup.vault.analytics.UIEventAction
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.analytics.UIView
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.fragment.OptimizeCategoryFragment
import com.renratro.android.mediabackup.vault.service.KeepAllImagesWorker
import com.renratro.android.mediabackup.vault.util.weeklygoals.GalleryOfferWeeklyGoalTaskManager
import com.renratro.android.obfuscated.UiEventTracker
import com.renratro.android.obfuscated.AnalyticsTracker2
import com.renratro.android.obfuscated.AppUtils
import com.renratro.android.obfuscated.BitFlags
import com.renratro.android.obfuscated.DeleteCallbacks
import com.renratro.android.obfuscated.MediaDeleteLauncher
import com.renratro.android.obfuscated.MultiSelectExitListener
import com.renratro.android.obfuscated.OptimizeCategoryBinding
import com.renratro.android.obfuscated.OptimizeImagesAdapter
import com.renratro.android.obfuscated.PermissionActivity
import com.renratro.android.obfuscated.PlaybackListener
import com.renratro.android.obfuscated.ResourceUtils
import com.renratro.android.obfuscated.ToolbarBinding
import com.renratro.android.obfuscated.UploadAnalytics
import com.renratro.android.obfuscated.WindowInsetsHelper
import com.google.android.material.appbar.AppBarLayout

import java.util.ArrayList
import java.util.Observable
import java.util.Observer

/**
 * The listener and Observer methods below all read optimizeCategoryFragment, so they rely on
 * setupViews having assigned it during onCreate.
 */
class OptimizeCategoryActivity : AppCompatActivity(),
    PlaybackListener, MultiSelectExitListener, Observer, PermissionActivity {

    private lateinit var binding: OptimizeCategoryBinding
    private lateinit var toolbar: ToolbarBinding

    /**
     * Holds the app bar's scroll flags as read in setupViews, so updateToolbar and onFinished can
     * put them back after onStateChanged overrides them.
     */
    private var scrollFlags = 0

    /**
     * Its current text, select versus cancel, decides what onSelectToggleClicked does. Most
     * callers null-check it, but onZoomChanged uses !!.
     */
    private var rightTitleView: TextView? = null
    private var screenTitle: String = ""
    private var imageTag = ""
    private var source = ""

    /**
     * multiSelectEnabled and restrictMultiSelect come from boolean resources in setupViews.
     * inMultiSelect is set true in onStateChanged and false in onFinished.
     */
    private var multiSelectEnabled = false
    private var restrictMultiSelect = false
    private var inMultiSelect = false

    /**
     * Decides whether the activity registers as a cache observer. It is true when the extra is
     * missing or the intent is null.
     */
    private var launchedFromPush = false

    /**
     * Replaced on each requestMediaDelete call, so only the latest caller receives the result in
     * onActivityResult.
     */
    private var pendingResultCallback: PermissionActivity.ResultCallback? = null
    /**
     * Lets setupViews find a fragment the FragmentManager already restored after recreation,
     * instead of adding a second one.
     */
    private val fragmentTag = "FRAGMENT_TAG"
    /**
     * Accessing this before setupViews assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var optimizeCategoryFragment: OptimizeCategoryFragment

    /**
     * The activity is passed in explicitly. These functions are reached only through the listeners
     * set up in setupViews.
     */
    companion object {
        /**
         * Runs from the fragment's media listener, so the activity is registered for selection
         * events only once an adapter exists. Nothing happens if getSelectableAdapter returns
         * null.
         */
        fun onFragmentReady(activity: OptimizeCategoryActivity) {
            activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                addSelectionListener(activity)
            }
        }

        fun onBackClicked(activity: OptimizeCategoryActivity, view: View) {
            activity.onBackPressed()
        }

        /**
         * Compares the right title's current text with the two strings. A text matching neither,
         * including null, leaves the selection unchanged.
         */
        fun onSelectToggleClicked(activity: OptimizeCategoryActivity, view: View) {
            val selectText = activity.getString(R.string.media_thumbnail_select)
            val deselectText = activity.getString(R.string.blurry_images_multiselect_cancel)

            when (activity.rightTitleView?.text) {
                selectText -> activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                    startSelectionMode()
                }

                deselectText -> activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                    clearSelection()
                }
            }
        }

        fun onDeleteClicked(activity: OptimizeCategoryActivity, view: View) {
            activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                // Delete the selection, or everything in the category when nothing is selected
                val deletingItems = if (!getSelectedItems().isNullOrEmpty()) {
                    getSelectedItems()
                } else {
                    (this as OptimizeImagesAdapter).selectedParcelables!!
                }
                // The totals map is built from the items being deleted, then tagged with category
                // and source so the analytics event carries the screen context.
                val totalSizes = UploadAnalytics.buildTotalsMapFromList(deletingItems)
                totalSizes.put("screenCategory", activity.imageTag)
                totalSizes.put("source", activity.source)
                UiEventTracker.logButtonPressedWithMap(
                    activity,
                    UIView.OptimizeStorageDelete,
                    UIEventScreen.OptimizeStorageCategory,
                    totalSizes
                )

                // Confirmation and deletion are delegated to DeleteCallbacks. The lambda forwards
                // the action and deleted items it reports to onDeleteResult.
                DeleteCallbacks(
                    activity,
                    true,
                    UIEventScreen.OptimizeStorageCategory,
                    activity.source
                ).confirm(deletingItems) { action, deletedItems ->
                    onDeleteResult(activity, action, deletedItems)
                }

            }
        }

        /**
         * Whatever the action or deletedItems, it clears any selection and records the weekly goal
         * for this activity's imageTag.
         */
        private fun onDeleteResult(
            activity: OptimizeCategoryActivity,
            action: UIEventAction, deletedItems: ArrayList<MediaFile>?
        ) {
            activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                clearSelection()
            }
            GalleryOfferWeeklyGoalTaskManager.completeWeeklyGoal(
                activity.applicationContext,
                activity.imageTag,
                UIEventScreen.OptimizeStorage
            )
        }

        /**
         * Chooses items the same way as onDeleteClicked but copies them into a fresh list, which
         * is then used for analytics, the worker, the cache and the adapter.
         */
        fun onKeepClicked(activity: OptimizeCategoryActivity, view: View) {
            activity.optimizeCategoryFragment.getSelectableAdapter()?.run {
                val adapter = this as OptimizeImagesAdapter
                val keepingItems = ArrayList<MediaFile>()

                if (!getSelectedItems().isNullOrEmpty()) {
                    keepingItems.addAll(getSelectedItems())
                } else {
                    keepingItems.addAll(adapter.selectedParcelables!!)
                }
                val totalSizes = UploadAnalytics.buildTotalsMapFromList(keepingItems)
                totalSizes.put("screenCategory", activity.imageTag)
                totalSizes.put("source", activity.source)
                UiEventTracker.logButtonPressedWithMap(
                    activity,
                    UIView.OptimizeStorageKeep,
                    UIEventScreen.OptimizeStorageCategory,
                    totalSizes
                )
                // The same keepingItems list feeds the worker, the cache record and the adapter
                // update. For example, with three items selected, recordKeep receives a count of
                // 3.
                KeepAllImagesWorker.enqueueKeepAll(keepingItems)
                OptimizeStorageCache.getInstance().recordKeep(
                    activity,
                    activity.imageTag,
                    keepingItems.size,
                    AppUtils.totalFileSize(keepingItems)
                )
                // The adapter is updated locally and its selection cleared right after the worker
                // is enqueued, without waiting for that work.
                adapter.keepItems(keepingItems)
                adapter.clearSelection()
            }
        }
    }

    /**
     * Index 0 always hides the right title. Any other index shows it only when multi-select is
     * enabled by resource.
     */
    override fun onIndexChanged(index: Int) {
        if (index == 0) {
            rightTitleView?.visibility = View.GONE
        } else {
            rightTitleView?.visibility = if (multiSelectEnabled) View.VISIBLE else View.GONE
        }


        // Logs the index as the first total, together with the adapter's remainingBytes. The !!
        // and the cast throw if no OptimizeImagesAdapter is attached yet.
        val totalSizes = UploadAnalytics.buildTotalsMap(
            index.toLong(),
            (optimizeCategoryFragment.getSelectableAdapter()!! as OptimizeImagesAdapter).remainingBytes,
            0L,
            0L
        )
        totalSizes.put("screenCategory", imageTag)
        // totalGroups is always sent as "0" from this screen.
        totalSizes.put("totalGroups", "0")
        totalSizes.put("source", source)
        UiEventTracker.logScreenShown(
            this,
            UIEventScreen.OptimizeStorageCategory,
            totalSizes
        )
        // Flushes right after logging, so the screen-shown event is sent without waiting for a
        // later batch.
        AnalyticsTracker2.flush()
    }

    /**
     * Needs binding and toolbar, which onCreate assigns first. The original scroll flags are
     * captured here before updateToolbar writes them back.
     */
    private fun setupViews() {
        toolbar.overflowButton.visibility = View.GONE

        val layoutParams = toolbar.appBar.layoutParams as AppBarLayout.LayoutParams
        scrollFlags = layoutParams.scrollFlags
        // Top padding equals the title size minus the right title size. For example, 20px minus
        // 14px gives 6px, which shifts the smaller text down.
        val rightSize =
            resources.getDimensionPixelSize(com.renratro.android.mediabackup.vault.att.R.dimen.tool_bar_title_size) - resources.getDimensionPixelSize(
                com.renratro.android.mediabackup.vault.att.R.dimen.tool_bar_title_right_size
            )
        rightTitleView = findViewById(com.renratro.android.mediabackup.vault.att.R.id.activity_main_toolbar_title_right)
        rightTitleView?.setPadding(0, rightSize, 0, 0)

        multiSelectEnabled = ResourceUtils.getBooleanResource(
            this,
            com.renratro.android.mediabackup.vault.att.R.bool.feature_multi_select
        )
        restrictMultiSelect =
            ResourceUtils.getBooleanResource(
                this,
                com.renratro.android.mediabackup.vault.att.R.bool.feature_multi_select_restricted
            )

        launchedFromPush =
            intent?.getBooleanExtra(
                "com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification",
                true
            ) ?: true
        // A missing ScreenTitle or OptimizationImageTag extra becomes the text "null" through
        // toString, whereas a missing source falls back to "".
        screenTitle =
            intent?.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle").toString()
        imageTag =
            intent?.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag")
                .toString()
        source = intent?.getStringExtra("com.renratro.android.mediabackup.vault.activity.extra.Source") ?: ""

        // After recreation the tagged fragment is reused, and it keeps the arguments it was
        // created with. Otherwise a new one is created with arguments built from the fields above.
        val fm: FragmentManager = supportFragmentManager

        (fm.findFragmentByTag(fragmentTag) as? OptimizeCategoryFragment)?.let { frag ->
            optimizeCategoryFragment = frag
        } ?: run {
            optimizeCategoryFragment = OptimizeCategoryFragment()
            val args = Bundle(5).apply {
                putString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag", imageTag)
                putString("com.renratro.android.mediabackup.vault.fragment.extra.Source", source)
                putInt(
                    "com.renratro.android.mediabackup.vault.fragment.extra.MediaType",
                    BitFlags.combineFlags(true, false)
                )
                putBoolean("com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaOptions", false)
                putBoolean(
                    "com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection",
                    multiSelectEnabled
                )
                putBoolean(
                    "com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect",
                    restrictMultiSelect
                )
                putBoolean(
                    "com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification",
                    launchedFromPush
                )
            }
            // commit() is asynchronous, so the fragment and its adapter may not exist yet right
            // after this call; that is why adapter access is deferred to the media listener.
            optimizeCategoryFragment.arguments = args
            val transaction = fm.beginTransaction()
            transaction.add(
                com.renratro.android.mediabackup.vault.att.R.id.blurry_images_frame,
                optimizeCategoryFragment,
                fragmentTag
            )
                .commit()

        }
        val activity = this
        // Hooks up selection listening only once the fragment reports its media, whether the
        // fragment is new or reused.
        optimizeCategoryFragment.setMediaListener {
            onFragmentReady(activity)
        }

        toolbar.backButton.setOnClickListener {
            onBackClicked(activity, it)
        }
        rightTitleView?.setOnClickListener {
            onSelectToggleClicked(activity, it)
        }

        binding.deletePhotosButton.setOnClickListener {
            onDeleteClicked(activity, it)
        }

        binding.keepPhotosButton.setOnClickListener {
            onKeepClicked(activity, it)
        }

        // On this first pass the adapter may still be missing, in which case itemCount counts as 0
        // and the select button stays hidden.
        updateToolbar()
    }

    /**
     * Restores the saved scroll flags, applies screenTitle, and shows the select button only when
     * multi-select is enabled and the adapter has at least one item.
     */
    private fun updateToolbar() {
        val layoutParams = toolbar.appBar.layoutParams as AppBarLayout.LayoutParams
        layoutParams.scrollFlags = scrollFlags

        toolbar.titleText.text = screenTitle

        @Suppress("SimplifyBooleanWithConstants")
        val safeSelect = (multiSelectEnabled == true) && ((optimizeCategoryFragment.getSelectableAdapter()
            ?.itemCount ?: 0) > 0)
        toolbar.run {
            selectButton.visibility = if (safeSelect) View.VISIBLE else View.GONE
            searchButton.visibility = View.GONE
            backButton.visibility = View.VISIBLE
            val layoutParams = toolbar.titleText.layoutParams as Toolbar.LayoutParams
            layoutParams.gravity = Gravity.START
        }
    }

    /**
     * There are three states. In selection mode with 0 selected, both buttons are disabled and
     * grey with plain labels. In selection mode with N selected, the labels include N (for example
     * 3) and the buttons are enabled. Outside selection mode, the keep-all and delete-all labels
     * are enabled.
     */
    private fun updateButtons(selectionActive: Boolean, totalSelected: Int) {
        if (selectionActive) {
            if (totalSelected == 0) {
                binding.keepPhotosButton.text = getString(R.string.keep_button_text)
                binding.keepPhotosButton.isEnabled = false
                binding.keepPhotosButton.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        com.renratro.android.mediabackup.vault.att.R.color.button_disabled_color
                    )
                )

                binding.deletePhotosButton.text = getString(R.string.delete_text)
                binding.deletePhotosButton.isEnabled = false
                binding.deletePhotosButton.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        com.renratro.android.mediabackup.vault.att.R.color.button_disabled_color
                    )
                )
            } else {
                binding.keepPhotosButton.text =
                    getString(R.string.keep_photos_button_text, totalSelected)
                binding.keepPhotosButton.isEnabled = true
                binding.keepPhotosButton.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        com.renratro.android.mediabackup.vault.att.R.color.main_color
                    )
                )

                binding.deletePhotosButton.text =
                    getString(R.string.delete_photos_button_text, totalSelected)
                binding.deletePhotosButton.isEnabled = true
                binding.deletePhotosButton.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        com.renratro.android.mediabackup.vault.att.R.color.main_color
                    )
                )
            }
        } else {
            binding.keepPhotosButton.text = getString(R.string.keep_all_button_text)
            binding.keepPhotosButton.isEnabled = true
            binding.keepPhotosButton.setBackgroundColor(
                ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.att.R.color.main_color)
            )

            binding.deletePhotosButton.text = getString(R.string.system_full_delete_all)
            binding.deletePhotosButton.isEnabled = true
            binding.deletePhotosButton.setBackgroundColor(
                ContextCompat.getColor(this, com.renratro.android.mediabackup.vault.att.R.color.main_color)
            )
        }
    }

    /**
     * Acts only when multi-select is restricted, and then shows the right title just in compact
     * zoom. It throws if the right title or the adapter is null.
     */
    override fun onZoomChanged(zoomIndex: Int) {
        if (restrictMultiSelect) {
            rightTitleView!!.visibility =
                if (optimizeCategoryFragment.getSelectableAdapter()!!.isCompactZoom) View.VISIBLE else View.GONE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only results for this request code reach the callback stored by requestMediaDelete.
            // RESULT_OK maps to true and anything else to false.
            7923 -> pendingResultCallback?.onResult(resultCode == RESULT_OK)
        }
    }

    /**
     * Each step can consume the press, in this order: clear an active selection, show the
     * completion view if everything is done, and only then unregister the observer and leave.
     */
    override fun onBackPressed() {
        if (optimizeCategoryFragment.clearSelectionIfActive()) return

        if ((optimizeCategoryFragment.getSelectableAdapter()!! as OptimizeImagesAdapter)
                .showCompletionIfDone(true)
        ) return
        if (launchedFromPush) {
            OptimizeStorageCache.getInstance()
                .deleteObserver(this) // clean up the observer on back Press
        }
        super.onBackPressed()
    }

    /**
     * Only ever hides the right title (when the adapter is not in compact zoom). It never makes it
     * visible again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!optimizeCategoryFragment.getSelectableAdapter()!!.isCompactZoom) {
            rightTitleView?.visibility = View.GONE
        }
    }

    /**
     * The binding is inflated and toolbar assigned before setupViews, which uses both. Observer
     * registration follows setupViews because it reads launchedFromPush.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OptimizeCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowInsetsHelper.setupEdgeToEdge(
            this,
            com.renratro.android.mediabackup.vault.att.R.id.activity_optimize_category
        )

        toolbar = binding.mainHeader

        setupViews()

        if (launchedFromPush) {
            OptimizeStorageCache.getInstance().addObserver(this)
        }
    }

    /**
     * Mirrors the registration in onCreate. Removing an observer that back press already removed
     * does nothing on java.util.Observable.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (launchedFromPush) {
            OptimizeStorageCache.getInstance().deleteObserver(this)
        }
    }

    /**
     * Shows the selection-state button labels, using fromIndex as the selected count.
     */
    override fun onRangeChanged(fromIndex: Int, toIndex: Int) {
        updateButtons(true, fromIndex)
    }

    /**
     * Stores the callback before launching the request, so onActivityResult has a target when the
     * system returns.
     */
    override fun requestMediaDelete(pendingIntent: PendingIntent?, callback: PermissionActivity.ResultCallback) {
        pendingResultCallback = callback
        MediaDeleteLauncher.requestDelete(this, pendingIntent)
    }

    /**
     * Whatever multiSelectActive is, this enters selection state: it overrides the scroll flags
     * and switches the right title to the cancel text, so the next tap clears the selection. Both
     * buttons show as disabled until something is selected.
     */
    override fun onStateChanged(multiSelectActive: Boolean) {
        val layoutParams = toolbar.appBar.layoutParams as AppBarLayout.LayoutParams
        layoutParams.scrollFlags = 4
        inMultiSelect = true
        rightTitleView?.text = getString(R.string.blurry_images_multiselect_cancel)
        updateButtons(true, 0)
    }

    /**
     * Every notification is acted on until the category is empty, when the observer is removed.
     * The screen stays open only while the cached entry for imageTag has both a nonzero count and
     * a nonzero size.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (!launchedFromPush) {
            return
        }
        // For example, an entry with count 5 and size 0 leaves keepGoing false and closes the
        // screen, as does a missing entry.
        var keepGoing = false
        OptimizeStorageCache.getInstance().getGroupData(imageTag)?.let {
            if (it.count != 0 && it.size != 0L) {
                keepGoing = true
            }
        }

        if (keepGoing) {
            screenTitle = OptimizeStorageCache.getInstance().getGroupData(imageTag).title
            updateToolbar()
        } else {
            // no more content, close the activity
            OptimizeStorageCache.getInstance().deleteObserver(this)
            // Goes through the same checks as a user back press, so an active selection or the
            // completion view is handled before the activity leaves.
            onBackPressed()
        }
    }

    /**
     * Restores the saved scroll flags and puts the buttons back into keep-all/delete-all mode. It
     * resets the toolbar's selectButton text, not rightTitleView.
     */
    override fun onFinished() {
        val layoutParams = toolbar.appBar.layoutParams as AppBarLayout.LayoutParams
        layoutParams.scrollFlags = scrollFlags
        updateButtons(false, 0)
        inMultiSelect = false
        toolbar.selectButton.text = getString(R.string.media_thumbnail_select)
    }
}
