/*
 * Shows the images of one optimization group, chosen by the OptimizationImageTag argument, in a
 * RecyclerView with a floating section header. onCreateView reads the arguments, builds an
 * OptimizeImagesAdapter and then fills it in one of two ways. When launched from a push
 * notification, it loads from the network, or shows a no-network message if offline. Otherwise it
 * takes the group from OptimizeStorageCache and finishes the activity if the group is missing. The
 * PlaybackListener callbacks, the adapter's DataReadyListener and GalleryScrollListener share
 * selectedPosition, headerController and headerHolder to keep the floating header in step with the
 * list. While the no-network message is showing, onPause and onResume cancel and restart loading.
 */
package com.renratro.android.mediabackup.vault.fragment

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renratro.android.home.sync.file.MediaType
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen
import com.renratro.android.mediabackup.vault.att.R
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton
import com.renratro.android.obfuscated.BitFlags
import com.renratro.android.obfuscated.DeleteConfirmDialog
import com.renratro.android.obfuscated.FloatingHeader
import com.renratro.android.obfuscated.FragmentBinding
import com.renratro.android.obfuscated.MultiSelectExitListener
import com.renratro.android.obfuscated.NetworkUtil
import com.renratro.android.obfuscated.OptimizeImagesAdapter
import com.renratro.android.obfuscated.PlaybackListener
import com.renratro.android.obfuscated.MediaGridAdapter3

/**
 * Fragment that shows the images of an optimization category.
 */
class OptimizeCategoryFragment :
    FeatureFragment(),
    PlaybackListener {
    // region fields
    private var eventTracker: DeleteConfirmDialog? = null
    /**
     * Built in onCreateView. Many methods dereference it with !!, so they must not run before the
     * view exists.
     */
    private var adapter: OptimizeImagesAdapter? = null
    private var headerController: FloatingHeader? = null
    private var headerHolder: FloatingHeader.FloatingHeaderHolder? = null
    /**
     * Holds the first visible adapter position recorded by GalleryScrollListener. While it is
     * NO_POSITION (-1), the header is never bound.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    private lateinit var binding: FragmentBinding
    private var messageLayout: ScrollView? = null
    private var galleryView: RecyclerView? = null
    /**
     * Filled from the MediaType argument flags. The adapter does not read this field;
     * createMediaAdapter builds its own list.
     */
    private var mediaTypes = ArrayList<MediaType>(2)

    private var openMediaSelection: Boolean = false
    private var source: String = ""
    private var optimizationImageTag: String = ""
    private var launchedFromPush: Boolean = false
    private var initialLoad = true
    /**
     * Set by showNoNetworkState and cleared by onIndexChanged. Together with launchedFromPush, it
     * decides whether onPause and onResume touch loading.
     */
    private var emptyStateShown = false

    // endregion

    fun interface DataReadyListener {
        /**
         * createMediaAdapter sets this as the adapter's invalidateOptionsListener, and there it
         * rebinds the floating header.
         */
        fun onReady()
    }

    private var mediaListener: MediaFragment.ViewReadyListener? = null

    /**
     * Rebinds only when a position has been recorded and the adapter has rows, so an empty or
     * unscrolled list leaves the header alone.
     */
    private fun updateFloatingHeader() {
        if (selectedPosition != RecyclerView.NO_POSITION && adapter!!.itemCount > 0) {
            headerController?.bind(headerHolder, selectedPosition, adapter)
        }
    }

    /**
     * Maps the changed index to its section header position. If that header is the one recorded in
     * selectedPosition, the floating copy is rebound too. The header row is then notified so its
     * inline view redraws.
     */
    private fun refreshItem(index: Int) {
        if (adapter!!.itemCount == 0) {
            return
        }

        if (selectedPosition == adapter!!.findHeaderPosition(index)) {
            headerController?.bind(headerHolder, selectedPosition, adapter)
        }
        adapter!!.notifyItemChanged(adapter!!.findHeaderPosition(index))
    }

    /**
     * Each argument is a resource id. The message body is messageRes formatted with the detailRes
     * string as its argument.
     */
    private fun showEmptyState(
        iconRes: Int,
        titleRes: Int,
        messageRes: Int,
        detailRes: Int,
        buttonRes: Int,
    ) {
        val imageResId: Drawable? =
            ContextCompat.getDrawable(requireContext(), iconRes)
        // The icon is tinted dark gray with SRC_ATOP, which keeps its shape; if the drawable
        // failed to load, no tint is set.
        imageResId?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.dark_gray_color,
                ),
                BlendModeCompat.SRC_ATOP,
            )
        binding.messageImage.setImageDrawable(imageResId)
        binding.messageTitle.setText(titleRes)
        binding.messageBody.text = getString(messageRes, getString(detailRes))
        binding.messageButton.setText(buttonRes)
    }

    /**
     * Returns early when detached, because the steps below need a context. It swaps the header,
     * loader and gallery for the message layout.
     */
    fun showNoNetworkState() {
        if (activity == null) {
            return
        }
        headerHolder?.itemView?.visibility = View.GONE
        messageLayout?.visibility = View.VISIBLE
        // The loading view is null-checked here, although onIndexChanged uses it directly.
        if (binding.loadingLayout.loadingView != null) {
            binding.loadingLayout.loadingView.visibility = View.GONE
        }
        galleryView?.visibility = View.GONE
        showEmptyState(
            R.drawable.ic_empty_state_no_wifi,
            com.renratro.android.mediabackup.vault.R.string.no_network_header,
            com.renratro.android.mediabackup.vault.R.string.images_network_unavailable_message,
            com.renratro.android.mediabackup.vault.R.string.blurry,
            com.renratro.android.mediabackup.vault.R.string.launch_settings_button,
        )
        // The message button opens the system Wi-Fi settings so the user can reconnect.
        messageLayout?.findViewById<CustomFontButton>(R.id.message_button)
            ?.setOnClickListener { openWifiSettings(this, it) }
        emptyStateShown = true
    }

    fun setMediaListener(viewReadyListener: MediaFragment.ViewReadyListener) {
        this.mediaListener = viewReadyListener
    }

    /**
     * Needs galleryView to be set already because of the !!, so onCreateView calls it only after
     * looking up the RecyclerView.
     */
    fun createMediaAdapter(): OptimizeImagesAdapter {
        // This local list hides the field of the same name, so the adapter always gets Photo only,
        // whatever the MediaType argument says.
        val mediaTypes = ArrayList<MediaType>(1)
        mediaTypes.add(MediaType.Photo)
        return OptimizeImagesAdapter(
            requireActivity(),
            galleryView!!,
            mediaTypes,
            launchedFromPush,
            optimizationImageTag,
            source,
        ).apply {
            invalidateOptionsListener = DataReadyListener { onAdapterDataChanged(this@OptimizeCategoryFragment) }
        }
    }

    fun getSelectableAdapter(): MediaGridAdapter3? = adapter

    fun getBinding(): FragmentBinding = checkNotNull(binding)

    fun getMediaAdapter(): OptimizeImagesAdapter? = adapter

    /**
     * Returns true only if the adapter was in selection mode and its selection was cleared, and
     * false otherwise.
     */
    fun clearSelectionIfActive(): Boolean {
        if (adapter != null && adapter!!.isSelectionMode) {
            adapter?.clearSelection()
            return true
        }
        return false
    }

    /**
     * Switches from the loading or message view to the gallery. Only when index > 0 and an adapter
     * exists does it pull the group's data from the cache and give it to the adapter. The
     * no-network flag is always reset, so later pause and resume calls leave loading alone.
     */
    override fun onIndexChanged(index: Int) {
        if (activity == null) {
            return
        }
        OptimizeStorageCache.getInstance().clear()
        binding.loadingLayout.loadingView.visibility = View.GONE
        galleryView?.visibility = View.VISIBLE
        messageLayout?.visibility = View.GONE
        if (index > 0 && adapter != null) {
            val items = OptimizeStorageCache.getInstance().getGroupData(optimizationImageTag)
            adapter!!.optimizedImagesData = items
            if (selectedPosition != -1 && adapter!!.itemCount > 0) {
                headerController!!.bind(headerHolder, selectedPosition, adapter)
            }
            // A selection request from the arguments is honoured once, then cleared so later index
            // changes do not start selection mode again.
            if (openMediaSelection) {
                adapter!!.startSelectionMode()
                openMediaSelection = false
            }
        }
        emptyStateShown = false
    }

    /**
     * Refreshes non-empty lists so the rows lay out for the new configuration. It also reapplies
     * the message image's top margin from the dimension resource, which can differ between
     * configurations.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if ((adapter != null) && (adapter!!.itemCount > 0)) {
            adapter!!.refresh()
        }

        if (messageLayout != null) {
            val layoutParams = binding.messageImage.layoutParams
            (layoutParams as? RelativeLayout.LayoutParams)?.let {
                it.setMargins(
                    0,
                    resources.getDimension(com.renratro.android.mediabackup.vault.att.R.dimen.no_blurry_images_image_marginTop).toInt(),
                    0,
                    0,
                )
                binding.messageImage.layoutParams = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The media type arrives as bit flags; BitFlags.hasFirstFlag and hasSecondFlag below turn
        // it into the MediaType list.
        val mediaType = requireArguments().getInt(
            "com.renratro.android.mediabackup.vault.fragment.extra.MediaType",
            BitFlags.combineFlags(true, false),
        )
        openMediaSelection = requireArguments().getBoolean(
            "com.renratro.android.mediabackup.vault.fragment.extra.OpenMediaSelection",
            false,
        )
        // A missing string argument becomes the text "null", because toString is called on a
        // nullable String.
        source = requireArguments().getString("com.renratro.android.mediabackup.vault.fragment.extra.Source").toString()
        optimizationImageTag = requireArguments()
            .getString("com.renratro.android.mediabackup.vault.fragment.extra.OptimizationImageTag").toString()
        // This flag defaults to true, so without the argument the fragment takes the network path.
        launchedFromPush = requireArguments().getBoolean(
            "com.renratro.android.mediabackup.vault.fragment.extra.IsLaunchedFromPushNotification",
            true,
        )
        val enableMediaSelection = requireArguments().getBoolean(
            "com.renratro.android.mediabackup.vault.fragment.extra.EnableMediaSelection",
            true,
        )

        eventTracker = DeleteConfirmDialog(requireActivity(), true, UIEventScreen.Gallery, source)

        // The cast assumes MediaType.generate returns an ArrayList; any other list type would
        // throw here.
        mediaTypes = MediaType.generate(
            BitFlags.hasFirstFlag(mediaType),
            BitFlags.hasSecondFlag(mediaType),
        ) as ArrayList<MediaType>
        binding = FragmentBinding.inflate(inflater, container, false)
        val view = binding.root

        messageLayout = view.findViewById<View>(R.id.message_layout) as ScrollView
        galleryView = view.findViewById<View>(R.id.gallery_view) as RecyclerView
        // Inside apply, createHeader, addSelectionListener and the setters are called on the new
        // adapter, while the results are stored in the fragment's fields.
        adapter = createMediaAdapter().apply {
            headerController = createHeader("")
            headerHolder = FloatingHeader.FloatingHeaderHolder(view.findViewById(R.id.floating_header))
            addSelectionListener(this@OptimizeCategoryFragment)
            setSelectionEnabled(enableMediaSelection)
            // The !! cannot fail on the arguments, since requireArguments succeeded above. The
            // footer defaults to shown.
            setFooterShown(
                arguments?.getBoolean(
                    "com.renratro.android.mediabackup.vault.fragment.extra.RestrictMultiSelect",
                    true,
                )!!,
            )
        }

        // This registration is paired with unregisterReceiver in onDestroyView.
        if (initialLoad) {
            adapter?.registerReceiver()
        }

        galleryView?.adapter = adapter
        galleryView?.addOnScrollListener(GalleryScrollListener())

        // The host activity gets zoom callbacks only if it implements MultiSelectExitListener.
        if (activity is MultiSelectExitListener) {
            adapter?.addZoomListener(activity as MultiSelectExitListener)
        }

        // The listener is told the view is ready only after the adapter is attached and
        // configured.
        mediaListener?.onViewReady()

        // Launched from a notification: load from the network, otherwise use the cached optimized items.
        if (launchedFromPush) {
            // Offline at creation, the fragment shows the message state instead of starting a
            // load. onResume retries once the network is back.
            if (!NetworkUtil.isNetworkAvailable(requireContext())) {
                showNoNetworkState()
            } else {
                adapter?.startLoad()
            }
        } else {
            val items = OptimizeStorageCache.getInstance().getGroupData(optimizationImageTag)
            // With no cached group or no files in it, there is nothing to show, so the hosting
            // activity is closed.
            if (items == null || items.files == null) {
                requireActivity().finish()
            } else {
                adapter?.onDataLoaded(items.files)
            }
        }
        return view
    }

    /**
     * Stops any running load and unregisters the adapter's receiver when the view goes away; both
     * calls are skipped if the adapter is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        adapter.let {
            it?.cancelLoad()
            it?.unregisterReceiver()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a push launch that is showing the no-network state cancels loading on pause.
        if (launchedFromPush && emptyStateShown) {
            adapter?.cancelLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the load on return only if the network is available by then.
        if (launchedFromPush && emptyStateShown) {
            if (NetworkUtil.isNetworkAvailable(requireContext())) {
                adapter?.startLoad()
            }
        }
    }

    override fun onRangeChanged(
        previousIndex: Int,
        index: Int,
    ) {
        // Only the new index is used; previousIndex is ignored.
        refreshItem(index)
    }

    override fun onStateChanged(playing: Boolean) {
        updateFloatingHeader()
    }

    override fun onFinished() {
        updateFloatingHeader()
    }

    /**
     * A scroll listener needed for implementing the floating header effect
     */
    inner class GalleryScrollListener : RecyclerView.OnScrollListener() {
        private var wasAtTop = false

        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int,
        ) {
            if (activity == null) {
                return
            }
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            val firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
            // The layout manager reports -1 when no item is visible, for example with an empty
            // list.
            if (firstVisiblePosition == -1) {
                return
            }
            // Reacts when the first visible row changes, or while the first fully visible row is
            // below the top.
            if (firstVisiblePosition != selectedPosition ||
                layoutManager.findFirstCompletelyVisibleItemPosition() > 0
            ) {
                selectedPosition = firstVisiblePosition
                val sectionStart = getMediaAdapter()?.findHeaderPosition(firstVisiblePosition)
                // A section start of -1 means the row has no header, so the floating header is
                // left as it is.
                if (sectionStart != null && sectionStart == -1) {
                    return
                }

                // Example: if row 5 is first visible and findHeaderPosition(5) returns 3, the
                // floating header takes section 3's title, is bound to row 3 and is shown.
                if (firstVisiblePosition > 0 || layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                    // Make floating header visible
                    wasAtTop = true

                    // Update floating header data
                    headerController?.title = getMediaAdapter()!!.getSectionTitle(sectionStart!!)
                    headerController?.bind(headerHolder, sectionStart!!, getMediaAdapter())
                    headerHolder?.itemView?.visibility = View.VISIBLE
                } else if (firstVisiblePosition == 0 && wasAtTop) {
                    // Hide header at top of view
                    headerHolder?.itemView?.visibility = View.INVISIBLE
                    wasAtTop = false
                }
            }
        }
    }

    companion object {
        /**
         * Kept in the companion so the adapter's listener can refresh the header of the fragment
         * it is given.
         */
        private fun onAdapterDataChanged(fragment: OptimizeCategoryFragment) {
            fragment.updateFloatingHeader()
        }

        private fun openWifiSettings(
            fragment: OptimizeCategoryFragment,
            view: View,
        ) {
            // Opens the system Wi-Fi settings screen; the clicked view is not used.
            fragment.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }
}
