/*
 * Runs a camera screen that shows a live preview, lets the user pick a filter and tune its
 * intensity on a slider, take a picture or pick one from the gallery, and then either opens the
 * photo editor or returns the image as this activity's result. onCreate sets up the state handler,
 * views, slider and filter list, and onResume posts ViewReadyStarter, which waits for the
 * CameraView to have a width before startCamera binds the preview. Settings are shared through
 * stateHandler and the lazily fetched cameraState and filterSettings. The slider is faded out by
 * hideHandler once its timer fires while cameraActive is true. Picked images and images passed to
 * the j callback both go through handleImageUri, which either starts the editor and relays its
 * result or builds the result in exportResult.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.renratro.android.obfuscated.AppContextHolder
import com.renratro.android.obfuscated.CameraStrings
import com.renratro.android.obfuscated.FadeAnimatorListener
import com.renratro.android.obfuscated.FilterMode
import com.renratro.android.obfuscated.ImageStrings
import com.renratro.android.obfuscated.LayoutIds
import com.renratro.android.obfuscated.LifecycleCallback
import com.renratro.android.obfuscated.PermissionRequest
import com.renratro.android.obfuscated.PermissionStrings
import com.renratro.android.obfuscated.ThemeDrawableIds
import com.renratro.android.obfuscated.TimeoutHandler
import com.renratro.android.obfuscated.ViewIds
import com.fullstory.FS

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraView
import ly.img.android.acs.GlCameraPreview
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * One object serves as the listener for filter item clicks, camera screen results, camera
 * readiness and slider changes; the short-named overrides further down are those callbacks.
 */
open class CameraPreviewActivity : ImgLyActivity(), DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
    CameraView.ScreenResultListener,
    Camera.ScreenReadyListener, SeekSlider.OnSeekBarChangeListener {

    /**
     * Lazy, so the lookup runs on first use. In this class that first use comes after
     * initStateHandler in onCreate.
     */
    val cameraState: CameraState by lazy { stateHandler.M(CameraState::class) }
    val filterSettings: FilterSettings by lazy { stateHandler.M(FilterSettings::class) }

    var seekSlider: SeekSlider? = null
    /**
     * Stays null if the lookup in onCreate throws, in which case onStart and onStop forward
     * nothing.
     */
    var syncHandle: LifecycleCallback? = null

    lateinit var camera: Camera
    /**
     * Set to true at the end of startCamera and to false in onPause. The hideHandler callback only
     * fades the slider while this is true.
     */
    var cameraActive = false
    var previewTexture: GlCameraPreview? = null

    var cameraView: CameraView? = null
    var anchorView: View? = null
    var flashLabel: TextView? = null
    var imageSourceView: ImageSourceView? = null
    var flashToggle: ToggleButton? = null
    var filterList: HorizontalListView? = null
    var expandableView: ExpandableView? = null
    /**
     * Written back to the current thread in onPause; 5 equals Thread.NORM_PRIORITY.
     */
    var threadPriority = 5

    /**
     * Scheduled with 3000 after each filter pick or slider change. Its callback is set in
     * onCreate.
     */
    var hideHandler = TimeoutHandler<Enum<*>>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The state handler must exist before super.onCreate, as in EditorActivity: it gives the
        // editor runtime the context ImgLyActivity.onCreate's HTTP cache reads.
        initStateHandler(savedInstanceState)
        super.onCreate(savedInstanceState)

        // change theme
        setTheme(stateHandler.C(UiConfigTheme::class.java).h0())

        // Runs after setTheme, so the inflated views pick up the theme chosen from UiConfigTheme.
        setContentView(LayoutIds.cameraPreviewActivity)

        // Only the bottom inset is applied. For example, a 48 px navigation bar gives 48 px of
        // bottom padding. Returning CONSUMED stops child views from receiving the insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.rootView)) { view, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Keep the content clear of the bottom system bar.
            view.setPadding(0, 0, 0, systemBarInsets.bottom)
            WindowInsetsCompat.CONSUMED
        }

        // camera is lateinit, so it must be assigned here before onResume leads to startCamera;
        // reading it earlier throws UninitializedPropertyAccessException.
        camera = Camera.o.a(this@CameraPreviewActivity)

        // Must run before the slider and list setup below, because filterList is assigned here;
        // otherwise the adapter assignment would be skipped silently by the safe call.
        bindViews()
        hideHandler.setCallback { _ ->
            if (cameraActive) {
                animateOverlayVisibility(false, false)
            }
        }

        seekSlider = findViewById<SeekSlider?>(ViewIds.seekSlider)?.apply {
            // With 255 steps across the 0..1 range, one step is about 0.0039 of intensity.
            m(0.0f, 1f) // value between 0..1
            steps = 255
            val intensity = filterSettings.getFilter().intensity()
            // value and snapValue both start at the active filter's intensity, so the slider opens
            // matching the current filter.
            value = intensity
            snapValue = intensity
            neutralStartPoint = filterSettings.getFilter().neutralPoint()
            onSeekBarChangeListener = this@CameraPreviewActivity
        }

        // fill list
        if (!IMGLYProduct.PESDK.hasFeature(Feature.FILTER)) {
            // No adapter is attached in this branch, so onItemClick cannot be reached from the
            // list.
            filterList?.setVisibility(View.GONE)
        } else {
            val listAdapter = DataSourceListAdapter().apply {
                val filterItems = stateHandler.C(UiConfigFilter::class.java).Y()
                setData(filterItems)
                setOnItemClickListener(this@CameraPreviewActivity)
                // Marks the list entry whose id matches the filter currently held by
                // filterSettings.
                setSelection(filterItems.findById(filterSettings.getFilter().id))
            }
            filterList?.adapter = listAdapter
        }

        // A failure is only logged; the screen keeps working without the lifecycle forwarding in
        // onStart and onStop.
        try {
            syncHandle = stateHandler.u(CameraSettings::class.java).k0()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        syncHandle?.onStart()
        super.onStart()
    }

    override fun onStop() {
        syncHandle?.onStop()
        super.onStop()
    }

    fun bindViews() {
        // The hard casts throw if a view is missing from the layout or has a different type. Only
        // flashToggle uses a safe cast and may end up null.
        val cameraButton = findViewById<View>(ViewIds.shutterButton) as ShutterButton
        val galleryButton: View = findViewById<View>(ViewIds.galleryButton) as GalleryButton
        val cameraSwitchButton = findViewById<View>(ViewIds.switchCameraButton) as ImageSourceView
        cameraView = findViewById<View>(ViewIds.cameraView) as CameraView
        anchorView = findViewById(ViewIds.flashButton)
        imageSourceView = findViewById<View>(ViewIds.flashIcon) as ImageSourceView
        flashLabel = findViewById<View>(ViewIds.flashLabel) as TextView
        flashToggle = findViewById<View>(ViewIds.flashToggle) as? ToggleButton
        // The toggle stays invisible; taps on anchorView drive flash changes through
        // onToggleFlashLight.
        flashToggle?.visibility = View.INVISIBLE
        filterList = findViewById<View>(ViewIds.filterList) as HorizontalListView
        expandableView = findViewById<View>(ViewIds.expandableView) as ExpandableView
        val showListButton = findViewById<View>(ViewIds.showListButton) as ExpandToggleButton

        cameraButton.setOnClickListener(::onTakePicture)
        cameraSwitchButton.setOnClickListener(::onSwitchCamera)
        anchorView?.setOnClickListener(::onToggleFlashLight)
        galleryButton.setOnClickListener { openGalleryPicker(it as GalleryButton) }
        showListButton.setOnCheckedChangeListener { buttonView, isChecked ->
            onExpandToggled(buttonView as ExpandToggleButton, isChecked)
            // The slider is shown only when the list is opened and the current filter has an
            // intensity; closing the list always fades it out.
            animateOverlayVisibility(filterSettings.getFilter().hasIntensity() && isChecked, false)
        }

        cameraSwitchButton.imageSource = ImageSource.create(ThemeDrawableIds.switchCameraIcon)
        imageSourceView?.imageSource = ImageSource.create(ThemeDrawableIds.flashIcon)
    }

    /*
        Callbacks
     */

    public override fun onResume() {
        super.onResume()
        // A new preview object is created on every resume and handed to the CameraView in
        // startCamera.
        previewTexture = GlCameraPreview(this)

        cameraView ?: return
        // Posting defers the start until after the view has been queued for layout;
        // ViewReadyStarter then checks the width itself.
        cameraView!!.post(ViewReadyStarter(cameraView!!, this))

    }

    /**
     * Reposts itself on the view's queue while the width is 0 or less, and starts the camera once
     * layout has given the view a size. It keeps a reference to the activity until it runs.
     */
    private class ViewReadyStarter(
        private val view: CameraView,
        val activity: CameraPreviewActivity
    ) : Runnable {
        override fun run() {
            if (view.width <= 0) {
                view.post(this)
            } else {
                // A FRONT value starts the front camera and BACK starts the back camera; any other
                // value falls back to the front camera.
                when (activity.cameraState.h0()) {
                    CameraFacing.FRONT -> activity.startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                    CameraFacing.BACK -> activity.startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
                    else -> activity.startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                }
            }
        }
    }

    public override fun onPause() {
        // Cleared first, so a hideHandler callback that fires after pause leaves the slider alone.
        cameraActive = false
        if (cameraView != null) {
            cameraView?.d()
            // Passes null where startCamera passes this.
            camera.B(null)
        }
        Thread.currentThread().priority = threadPriority

        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to PermissionRequest so pending permission requests can complete.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns without doing anything if onResume has not yet created previewTexture or if
     * cameraView is null. It is also used by onSwitchCamera to restart with the other lens.
     */
    fun startCamera(cameraSelector: CameraSelector) {
        val previewView = previewTexture ?: return
        val cameraSurfaceView = cameraView ?: return

        // The log tag text says onResume even when the call comes from onSwitchCamera.
        FS.log_i("CameraActivity", "onResume: " + Size(cameraSurfaceView.width, cameraSurfaceView.height))
        camera.s { _ ->
            val previewUseCase =
                Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    .build()

            previewView.F(previewUseCase)

            camera.E(
                this,
                previewUseCase,
                cameraSelector
            )
        }
        cameraSurfaceView.setPreview(previewView)

        // The FlashMode returned by applyFlashMode is ignored here.
        applyFlashMode(cameraState.i0())

        cameraActive = true
        camera.B(this)
        // cameraActive is set and camera.B receives this before cameraSurfaceView.e() is called.
        cameraSurfaceView.e()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forces a redraw so the preview reflects the new configuration.
        cameraView?.invalidate()
    }

    /**
     * Returns whatever camera.x gives back; onToggleFlashLight treats a null result as OFF.
     */
    fun applyFlashMode(flashMode: FlashMode): FlashMode? {
        return camera.x(flashMode)
    }

    /**
     * The flags are applied again each time the window regains focus, and never when focus is
     * lost.
     */
    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Lay out fullscreen and hide the status bar.
        if (hasFocus) cameraView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    override fun c(camera: Camera) {
        // View.post moves the label update onto the UI thread and only runs if anchorView exists.
        anchorView?.let { v ->
            v.post { updateFlashLabel() }
        }
    }

    /**
     * Only asks for images, both through the data type and the EXTRA_MIME_TYPES extra.
     * cameraState.o0() runs only if the picker started; without a gallery app, a toast is shown
     * instead.
     */
    open fun openGalleryPicker(button: GalleryButton) {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        pickPhoto.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        try {
            startActivityForResult(pickPhoto, REQUEST_GALLERY_RESULT)
            cameraState.o0()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(AppContextHolder.getContext(), CameraStrings.noGalleryApp, Toast.LENGTH_LONG).show()
        }

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // A gallery result without data ends in cameraState.n0(). With data, cancellation and
            // unsupported images both end in cameraState.n0().
            requestCode == REQUEST_GALLERY_RESULT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The ImageSource is used only to test isSupportedImage; handleImageUri
                    // receives the raw URI.
                    val create = ImageSource.create(data.data)

                    if (create.isSupportedImage) {
                        handleImageUri(data.data)
                    } else {
                        Toast.makeText(
                            AppContextHolder.getContext(),
                            ImageStrings.unsupportedImage,
                            Toast.LENGTH_LONG
                        ).show()
                        cameraState.n0()
                    }
                } else {
                    cameraState.n0()
                }
            }
            // Passes the editor's result code and data through unchanged and closes, so the caller
            // receives the editor's result. Other request codes are ignored.
            requestCode == REQUEST_EDITOR_RESULT -> {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    /**
     * Only prints the stack trace; nothing is shown to the user.
     */
    override fun x(e: Exception?) {
        e?.printStackTrace()
    }

    override fun d(): Uri? {
        // Blocks the calling thread until one of the two callbacks below hands a value to mainJob.
        // The failure path passes null and shows the export error on the UI thread; the success
        // path passes cameraState.j0(). The value read back by mainJob.awaitValue() is returned.
        val mainJob = ThreadUtils.newValueHandover<Uri>()
        mainJob.reset()
        cameraState.r0(
            this,
            {
                ThreadUtils.runOnUiThread(::showExportError)
                mainJob.handOver(null)
            }, {
                mainJob.handOver(cameraState.j0())
            })
        return mainJob.awaitValue()
    }

    @MainThread
    open fun showExportError() {
        // When a rationale should be shown, only a toast appears. Otherwise a popup offers cancel
        // or settings, and only the settings choice opens this app's detail page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(PermissionStrings.storagePermissionRationale), Toast.LENGTH_LONG).show()
        } else {
            ConfirmPopupView(this).withListener { go ->
                if (go) {
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // Builds a URI of the form package:<name>, which
                        // ACTION_APPLICATION_DETAILS_SETTINGS uses to pick the app.
                        data = Uri.fromParts("package", getPackageName(), null)
                    }
                    startActivity(intent)
                }
            }.showCancelFirst(
                findViewById<View>(ViewIds.rootView),
                getString(PermissionStrings.storagePermissionTitle),
                getString(PermissionStrings.storagePermissionMessage),
                getString(PermissionStrings.storagePermissionCancel),
                getString(PermissionStrings.storagePermissionSettings)
            )
        }
    }

    override fun j(uri: Uri?) {
        // Calls cameraState.q0() before the URI is loaded and routed.
        cameraState.q0()
        handleImageUri(uri)
    }

    @AnyThread
    fun handleImageUri(uri: Uri?) {
        stateHandler.apply {
            M(LoadSettings::class).i0(uri)
            if (M(CameraSettings::class).i0()) { // If we need to edit before export.
                // The editor receives stateHandler.l() as its settings list.
                val settingsList = l()
                ly.img.android.pesdk.ui.activity.PhotoEditorBuilder(this@CameraPreviewActivity).apply {
                    setSettingsList(settingsList)
                    startForResult(this@CameraPreviewActivity, REQUEST_EDITOR_RESULT)
                }

            } else { // Otherwise finish.
                exportResult(uri, uri)
            }
        }
    }

    /**
     * Builds the result on the shared worker thread, then switches to the UI thread for
     * ProgressState.T(), setResult and finish. When called from handleImageUri, sourceUri and
     * outputUri are the same value.
     */
    open fun exportResult(sourceUri: Uri?, outputUri: Uri?) {
        ThreadUtils.getSharedWorker().addTask(object : ThreadUtils.d("OnResultSaving") {
            override fun run() {
                val builder = EditorSDKResult.FluentBuilder(EditorSDKResult.Status.EXPORT_DONE)

                builder.withProduct(IMGLYProduct.PESDK)
                builder.withSettingsList(stateHandler.l())
                builder.withSourceUri(sourceUri)
                builder.withResultUri(outputUri)

                // setResult and finish run inside runOnUiThread, after the builder has been filled
                // on the worker.
                runOnUiThread {
                    (this@CameraPreviewActivity).run {
                        stateHandler.u(ProgressState::class.java).T()
                        setResult(Activity.RESULT_OK, builder.toResultIntent())
                        finish()
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onItemClick(item: AbstractIdItem?) {
        // Returns early for a null item or when the item resolves to no FilterMode in AssetConfig.
        item ?: return
        val filterMode = item.resolveConfig(stateHandler.C(AssetConfig::class.java).m0(FilterMode::class.java)) ?: return

        val oldFilterMode = filterSettings.getFilter()
        val filterWeight = filterMode.intensity()

        seekSlider?.setSnapValue(filterWeight)
        // If the intensities are equal, only the neutral point changes at once. Otherwise the new
        // intensity is stored and animated. For example, going from 0.75 to 1.0 calls
        // setIntensity(1.0) and animates the slider value from its current position to 1.0.
        if (filterWeight == oldFilterMode.intensity()) {
            seekSlider?.setNeutralStartPoint(filterMode.neutralPoint())
        } else {
            seekSlider?.setSnapValue(filterWeight)
            filterSettings.setIntensity(filterWeight)
            animateSliderValues(filterWeight, filterMode.neutralPoint())
        }
        // Runs after setIntensity, so the intensity is written while the old filter is still set.
        filterSettings.setFilter(filterMode)
        filterList?.apply {
            scrollItemToCenter(item)
        }
        animateOverlayVisibility(filterMode.hasIntensity(), false)

        // Rescheduled even when the filter has no intensity, since animateOverlayVisibility only
        // schedules when it shows the slider.
        hideHandler.schedule(3000)

    }

    open fun onSwitchCamera(view: View) {
        // FRONT becomes BACK and BACK becomes FRONT; any other value becomes FRONT.
        cameraState.s0(
            when (cameraState.h0()) {
                CameraFacing.FRONT -> CameraFacing.BACK
                CameraFacing.BACK -> CameraFacing.FRONT
                else -> CameraFacing.FRONT
            }
        )

        // Reads the value back from cameraState.h0(), so the selector follows whatever s0 stored.
        val cameraSelector: CameraSelector = when (cameraState.h0()) {
            CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
            CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
            else -> CameraSelector.DEFAULT_FRONT_CAMERA
        }


        startCamera(cameraSelector)
    }

    open fun onTakePicture(view: View) {
        // cameraState.p0() is called before camera.G, with this passed as both arguments.
        cameraState.p0()
        camera.G(this, this)
    }

    open fun onToggleFlashLight(view: View) {
        // Cycles OFF to ON to AUTO to OFF; any other current mode goes to ON. A null result from
        // applyFlashMode is recorded as OFF.
        val flashMode: FlashMode = when (camera.m()) {
            FlashMode.OFF -> applyFlashMode(FlashMode.ON)
            FlashMode.ON -> applyFlashMode(FlashMode.AUTO)
            FlashMode.AUTO -> applyFlashMode(FlashMode.OFF)
            else -> applyFlashMode(FlashMode.ON)
        } ?: FlashMode.OFF
        // Stores the mode actually returned by applyFlashMode, not the one requested.
        cameraState.t0(flashMode)
    }

    open fun onExpandToggled(button: ExpandToggleButton, isChecked: Boolean) {
        // On open, the view expands before cameraState.l0(); on close, cameraState.k0() runs
        // before the view collapses.
        if (isChecked) {
            expandableView?.expand()
            cameraState.l0()
        } else {
            cameraState.k0()
            expandableView?.collapse()
        }
    }

    /**
     * Fades the slider's alpha to 1 or 0, with FadeAnimatorListener attached. Every caller in this
     * class passes false for delayed, so the 300 ms start delay is not used here.
     */
    private fun animateOverlayVisibility(
        visible: Boolean,
        delayed: Boolean
    ) {
        seekSlider?.let { slider ->
            val animatorSet = AnimatorSet()

            // Starts from the current alpha, so a fade that is interrupted continues from where it
            // stopped without a jump.
            val sliderAnim = ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (visible) 1f else 0f)

            animatorSet.playTogether(sliderAnim)

            if (visible) {
                // Showing the slider restarts the hide timer.
                hideHandler.schedule(3000)
            }

            animatorSet.addListener(FadeAnimatorListener(slider))
            if (delayed) {
                animatorSet.startDelay = 300L
            }

            animatorSet.start()
        }

    }

    /**
     * Animates neutralStartPoint and value together. ObjectAnimator finds the setters by these
     * property names, so renaming them on SeekSlider would break the animation.
     */
    fun animateSliderValues(finalSnapPoint: Float, neutralStartPoint: Float) {
        seekSlider ?: return

        val animatorSet = AnimatorSet()

        val sliderAnim = ObjectAnimator.ofFloat(seekSlider, "neutralStartPoint", seekSlider!!.neutralStartPoint, neutralStartPoint)

        val sliderAnim2 = ObjectAnimator.ofFloat(seekSlider, "value", seekSlider!!.value, finalSnapPoint)

        animatorSet.playTogether(sliderAnim, sliderAnim2)

        animatorSet.start()
    }

    override fun b(bar: SeekSlider, value: Float) {

        // Each change writes the intensity straight to filterSettings and restarts the hide timer.
        filterSettings.setIntensity(value)
        hideHandler.schedule(3000)
    }

    /**
     * Left empty; only b reacts to slider changes.
     */
    override fun m(bar: SeekSlider, value: Float) {
    }

    fun updateFlashLabel() {
        flashLabel?.let { slider: TextView ->
            val flashMode: FlashMode = camera.m()

            // The label follows camera.m(); any mode other than ON, OFF or AUTO shows the
            // flash-off text.
            slider.text = when (flashMode) {
                FlashMode.ON -> resources.getString(CameraStrings.flashOn)
                FlashMode.OFF -> resources.getString(CameraStrings.flashOff)
                FlashMode.AUTO -> resources.getString(CameraStrings.flashAuto)
                else -> resources.getString(CameraStrings.flashOff)

            }
        }
    }

    companion object {
        /**
         * The two request codes let onActivityResult tell a gallery pick from an editor result.
         */
        private const val REQUEST_GALLERY_RESULT = 1
        private const val REQUEST_EDITOR_RESULT = 2
    }

}
