/*
 * Hosts the editor screen. On creation it sets up the state handler, fixes the screen orientation,
 * inflates the layout and registers for state events; after that it steers the initial tool
 * sequence, the back and close buttons, and the pausing of save operations. An export starts in
 * startExportTaskIfAllowed, runs through ExportCheckTask on the worker into internalStartExport,
 * and ends in onResultReady, which queues ResultSavingTask; that task hands the built result back
 * to setResultAndBroadcast. Every cancel path goes through finishWithCanceledResult, which
 * releases the state handler before finishing. rootView and menuState are valid only after
 * initializeViews has run.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.core.app.ActivityCompat
import com.renratro.android.obfuscated.ExportNotifications
import com.renratro.android.obfuscated.ExportSetup
import com.renratro.android.obfuscated.IdResources
import com.renratro.android.obfuscated.LayoutResources
import com.renratro.android.obfuscated.PermissionRequests
import com.renratro.android.obfuscated.StringResources
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ErrorPopupView
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeUtils

/**
 * Open, as are most of its hooks, so a subclass can replace the layout, the export hooks or the
 * close behaviour.
 */
open class EditorActivity : ImgLyActivity() {

    /**
     * An optional layout id, To set custom layout.
     */
    open val layoutId: Int = LayoutResources.editorActivity

    /**
     * A single task object is created per activity, and startExportTaskIfAllowed queues this same
     * instance on every export request.
     */
    private var exportTask = ExportCheckTask("startExport${System.identityHashCode(null)}", this)

    /**
     * Assigned in initializeViews; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var menuState: UiStateMenu

    /**
     * Index of the next initialTools entry that showNextInitialTool will open; it only grows, so
     * each entry is shown at most once.
     */
    private var toolIndex = 0

    /**
     * Built on first use and fixed afterwards, in this order: trim or composition tool, transform
     * tool, then the menu's configured initial tool. Each feature block catches
     * NoClassDefFoundError, so a build without trim or transform classes skips that entry instead
     * of crashing.
     */
    private val initialTools by lazy {
        mutableListOf<String>().apply {
            try {
                if (stateHandler.hasFeature(Feature.TRIM)) {

                    // With the composition feature on, the composition tool wins if the menu lists
                    // it, then trim if listed, and otherwise the composition id is used anyway.
                    // Without that feature it is always the trim tool. Being lazy, the menu is
                    // read only when a trim mode needs the tool.
                    val tool: String? by lazy {
                        val toolList = stateHandler[UiConfigMainMenu::class].toolList
                        if (stateHandler.hasFeature(Feature.COMPOSITION)) {
                            toolList.findById("imgly_tool_composition")?.id
                                ?: toolList.findById("imgly_tool_trim")?.id
                                ?: "imgly_tool_composition"
                        } else {
                            "imgly_tool_trim"
                        }
                    }

                    stateHandler[TrimSettings::class].also { trimSettings ->
                        when {
                            // ALWAYS queues the tool whatever the video length.
                            trimSettings.forceTrimMode == TrimSettings.ForceTrim.ALWAYS -> {
                                tool?.also { id -> add(id) }
                            }
                            // IF_NEEDED queues it only for a video longer than maximumDuration.
                            // For example, a 90 s video with a 60 s maximum gets the tool, while a
                            // 30 s one does not; any other mode queues nothing.
                            trimSettings.forceTrimMode == TrimSettings.ForceTrim.IF_NEEDED -> {
                                tool?.takeIf {
                                    stateHandler[VideoState::class].duration > trimSettings.maximumDuration
                                }?.also { id -> add(id) }
                            }
                        }
                    }
                }
            } catch (noClassDefFound: NoClassDefFoundError) {
            }

            try {
                if (stateHandler.hasFeature(Feature.TRANSFORM)) {
                    stateHandler[UiConfigAspect::class].also {
                        when {
                            // SHOW_TOOL_ALWAYS queues the transform tool unconditionally.
                            it.Z() === UiConfigAspect.ForceCrop.SHOW_TOOL_ALWAYS ->
                                add(UiConfigMainMenu.TRANSFORM_TOOL_ID)
                            // SHOW_TOOL_WHEN_CROP_UNMATCHED queues it only when TransformSettings
                            // reports a mismatched crop ratio; any other value queues nothing.
                            it.Z() === UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED &&
                                stateHandler.getStateModel(TransformSettings::class.java).isCropRatioMismatched() ->
                                add(UiConfigMainMenu.TRANSFORM_TOOL_ID)
                        }
                    }
                }
            } catch (noClassDefFound: NoClassDefFoundError) {
            }

            // Added last, so forced trim and crop steps come before it; a null id adds nothing.
            stateHandler[UiConfigMainMenu::class].getInitialTool()?.also { id ->
                add(id)
            }
        }
    }

    /**
     * [applyScreenOrientation] set the screen orientation based on your [UIConfigScreenOrientation] settings.
     */
    @MainThread
    open fun applyScreenOrientation() {
        stateHandler[UIConfigScreenOrientation::class].also {
            val specialOrientation: UIConfigScreenOrientation.Mode = it.mode
            // Only the first call records requestedOrientation, before this method changes it.
            // Later calls reuse the stored value, which lets MANIFEST mode undo the lock set in
            // startExportTaskIfAllowed.
            if (it.manifestOrientation == null) {
                it.manifestOrientation = requestedOrientation

                // Crashes only when the manifest names a concrete orientation and the settings ask
                // for a different, non-MANIFEST one. A portrait manifest with landscape settings
                // throws; a portrait manifest with MANIFEST mode or portrait settings passes.
                if (it.manifestOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    && specialOrientation != UIConfigScreenOrientation.Mode.MANIFEST
                    && specialOrientation.activityInfoId != it.manifestOrientation
                ) {
                    throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings." +
                        " Please remove the orientation from the manifest")
                }
            }

            // MANIFEST restores the recorded value, while every other mode maps to its own
            // activityInfoId.
            val orientation = when (specialOrientation) {
                UIConfigScreenOrientation.Mode.MANIFEST -> it.manifestOrientation ?: requestedOrientation
                else -> specialOrientation.activityInfoId
            }
            // Assigns only when the value differs, so repeated calls with an unchanged orientation
            // leave the activity untouched.
            if (orientation != requestedOrientation) {
                requestedOrientation = orientation
            }
        }
    }

    /**
     * [showContentToShortError] Checks whether the video is shorter than the minimum length and shows an error dialog if so
     * @return Returns true if it showed a dialog, otherwise false
     */
    @MainThread
    open fun showContentToShortError(finishOnClick: Boolean): Boolean {
        // Only the video product checks duration; any other product always returns false.
        if (this.product == IMGLYProduct.VESDK) {
            if (!stateHandler[LoadState::class].isUnsupportedSource) {
                stateHandler[TrimSettings::class].also {
                    val videoDuration = stateHandler[VideoState::class].duration
                    // Compares in the same unit as minimumDuration, which is formatted as
                    // nanoseconds below. With a 2 s minimum, a 1.5 s video shows the alert.
                    if (videoDuration < it.minimumDuration) {
                        try {
                            // When clips may be added through composition, a short video is not
                            // reported here. checkIfExportCanStart then falls through to its
                            // composition confirm dialog.
                            val allowAddVideoClips = stateHandler[UiConfigComposition::class].let { composition ->
                                stateHandler.hasFeature(Feature.COMPOSITION) && composition.allowAddVideoClips
                            }

                            // If the composition config class is missing, the catch falls through
                            // to the error dialog.
                            if (allowAddVideoClips) return false
                        } catch (noClassDefFound: NoClassDefFoundError) {
                        }

                        // With finishOnClick, accepting the error closes the editor with a canceled result.
                        ErrorPopupView(this).setListener {
                            if (it && finishOnClick) finishWithCanceledResult()
                        }.show(getString(StringResources.videoTooShortAlertTitle),
                            getString(StringResources.videoTooShortAlertMessage, TimeUtils.formatDuration(it.minimumDuration, TimeUnit.NANOSECONDS)),
                            rootView)
                        // Returning true tells checkIfExportCanStart that the user has already
                        // been alerted.
                        return true
                    }
                }
            }
        }
        return false
    }

    @MainThread
    open fun showLoadingErrorDialogIfNecessary() {
        // Shows the generic error on every call, and accepting it finishes with a canceled result.
        ErrorPopupView(this).setListener {
            if (it) finishWithCanceledResult()
        }.show(getString(StringResources.somethingWentWrongAlertTitle),
            getString(StringResources.somethingWentWrongAlertMessage),
            rootView)
    }

    private fun checkIfExportCanStart(): Boolean {
        var isAllowed = true
        // Only video sources are checked, and against the trimmed currentDuration rather than the
        // full clip length.
        if (stateHandler[LoadState::class].sourceType == LoadState.SourceType.VIDEO) {
            stateHandler[TrimSettings::class].also {
                if (it.currentDuration < it.minimumDuration) {
                    // Export is refused whenever the trimmed length is too short, whichever dialog
                    // ends up shown.
                    isAllowed = false
                    // The alert is passed false for finishOnClick, so dismissing it keeps the
                    // editor open. If no alert was shown, for example because clips may be added,
                    // a confirm dialog is offered instead.
                    if (!showContentToShortError(false)) {
                        val confirmPopupView = ConfirmPopupView(this).setListener({
                            if (it) {
                                // Accepting swaps the current tool for the composition tool so the
                                // user can change the composition.
                                menuState.replaceToolById("imgly_tool_composition")
                            }
                        })
                        confirmPopupView.show(rootView,
                            getString(StringResources.compositionTooShortAlertTitle),
                            getString(StringResources.compositionTooShortAlertMessage, TimeUtils.formatDuration(it.minimumDuration, TimeUnit.NANOSECONDS)),
                            getString(StringResources.compositionTooShortAlertConfirm),
                            getString(StringResources.compositionTooShortAlertCancel))
                    }
                }
            }
        }
        return isAllowed
    }

    private fun finishWithCanceledResult() {
        // The source uri and settings dump are copied into the builder before release() is called;
        // the result is then sent and the activity finished.
        stateHandler.also {
            val loadSettings = it[LoadSettings::class]
            val result = EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED)
            result.setProduct(it.product)
            result.setSourceUri(loadSettings.getSource2())
            result.setSettingsList(it.createSettingsListDump())
            it.release()
            setResultAndBroadcast(result)
        }
        finish()
    }

    @MainThread
    open fun exportUriError() {
        // Undoes the orientation lock set in startExportTaskIfAllowed, because this export attempt
        // ends here.
        applyScreenOrientation()
        // When Android wants a rationale, a toast explains the request. Otherwise, for example
        // when the permission was never requested or was permanently denied, a dialog offers to
        // open the app's settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, getString(StringResources.storagePermissionRationale), Toast.LENGTH_LONG).show()
        } else {
            val confirmPopupView = ConfirmPopupView(this).setListener({
                if (it) {
                    startActivity(Intent().also {
                        it.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A package: uri with this app's package name opens its own details
                        // screen.
                        it.data = Uri.fromParts("package", packageName, null)
                    })
                }
            })
            confirmPopupView.show(rootView,
                getString(StringResources.storagePermissionAlertTitle),
                getString(StringResources.storagePermissionAlertMessage),
                getString(StringResources.storagePermissionAlertOpenSettings),
                getString(StringResources.storagePermissionAlertCancel))
        }
    }

    internal fun internalStartExport(exportState: EditorSaveState, isExport: Boolean) {
        stateHandler.also {
            // Runs on every call, including when isExport is false. In that case, which is how it
            // is reached when broadcastAction is set, only preparation happens and no export
            // starts here.
            ExportSetup.prepare(this, stateHandler, broadcastAction, broadcastPermission)
            // start export
            if (isExport) {
                it[ProgressState::class].startExport()
                // On completion the callback calls onResultReady with isExport true, so the result
                // status becomes EXPORT_DONE.
                exportState.startExport(this) { _, sourceUri, outputUri ->
                    onResultReady(sourceUri, outputUri, true)
                }
            }
        }
    }

    /**
     * Runs on the worker via ExportCheckTask. With broadcastAction null, the output mode decides whether
     * to export. Without an export, the source is delivered as both source and output and nothing
     * more happens.
     */
    internal fun internalStartExport(stateHandler: StateHandler) {
        // A mutable holder, so the flag can be handed to ExportPermissionListener and read when
        // the permission answer arrives; it stays false unless set below.
        val needExport = Ref.BooleanRef()
        val saveState = stateHandler[EditorSaveState::class].also {
            if (broadcastAction == null) {
                onBeforeExport(stateHandler)
                needExport.element = when (stateHandler[SaveSettings::class].outputMode) {
                    OutputMode.EXPORT_ALWAYS -> true
                    // Asks the save state whether an export is needed, through
                    // isExportNecessary(false).
                    OutputMode.EXPORT_IF_NECESSARY -> it.isExportNecessary(false)
                    OutputMode.EXPORT_ONLY_SETTINGS_LIST -> false
                }

                if (!needExport.element) {
                    val sourceUri = stateHandler[LoadSettings::class].getSource2()
                    // Passing false makes ResultSavingTask use the DONE_WITHOUT_EXPORT status.
                    onResultReady(sourceUri, sourceUri, false)
                }
            }
        }
        // Without a broadcast action and with nothing to export, neither the uri check nor the
        // permission request runs.
        if (broadcastAction == null && !needExport.element) return

        // This code runs on the worker, so the failure handler posts exportUriError to the main
        // thread; the last lambda runs on success.
        saveState.checkExportUri(this, { ThreadUtils.postToMainThread { exportUriError() } }) {

            // On Android 13 and later, with export notifications enabled, the notification
            // permission is asked for first. The listener continues in the same way whether it is
            // granted or denied, so the export proceeds either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ExportNotifications.isEnabled()) {
                PermissionRequests.requestPermissions(
                    ImgLyIntent.ActivityHost(this@EditorActivity),
                    PermissionRequests.notificationPermissions,
                    ExportPermissionListener(this@EditorActivity, saveState, needExport))
            } else {
                internalStartExport(saveState, needExport.element)
            }
        }
    }

    /**
     * [initializeViews] This method should apply the activity theme, load the content layout, create the menu state and
     * register the activity at the [stateHandler].
     */
    @MainThread
    open fun initializeViews() {
        // The theme is set before setContentView so the inflated views pick it up.
        setTheme(stateHandler[UiConfigTheme::class].getTheme2())
        stateHandler[LayerListSettings::class].initBackgroundColor()
        setContentView(layoutId)
        // Falls back to the window's decor view when the layout has no editorRoot, so popups
        // always have a parent view.
        rootView = findViewById<View>(IdResources.editorRoot) ?: window.decorView
        menuState = stateHandler[UiStateMenu::class]

        // Paired with the unregister call in onDestroy.
        stateHandler.registerEventListener(this)
    }

    /**
     * [hideMenu] Hides the frontend menu of the sdk.
     */
    @MainThread
    open fun hideMenu() {
        // Shares popTool with showMenu; the two differ only in the flag they pass.
        menuState.popTool(false)
    }

    override fun onBackPressed() {
        // The first back press only closes an open confirm popup. super.onBackPressed is never
        // called, so back alone never finishes the activity.
        if (!ConfirmPopupView.closeIfOpen(rootView)) {
            val currentToolId = menuState.currentTool.id
            val isToolMenuOverlapped = currentToolId == menuState.getDefaultId()

            // On the default tool, back acts like the close button. On any other tool it cancels
            // when the panel allows it and accepts otherwise.
            if (isToolMenuOverlapped) {
                menuState.onCloseClicked()
            } else {
                if (menuState.currentEntry.toolPanel.isCancelable) {
                    menuState.onCancelClicked()
                } else {
                    menuState.onAcceptClicked()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The state handler must exist before applyScreenOrientation reads settings, and the
        // orientation is applied before super.onCreate.
        initStateHandler(savedInstanceState)

        applyScreenOrientation()

        super.onCreate(savedInstanceState)

        initializeViews()

        // Null on a fresh launch, so onEditorStarted fires once and is skipped when an instance
        // was retained across recreation.
        if (lastCustomNonConfigurationInstance == null) {
            stateHandler[EditorShowState::class].onEditorStarted()
        }
    }

    override fun onDestroy() {
        // Unregisters before super, while the state handler is still reachable.
        stateHandler.unregisterEventListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // A missing class or any exception from stopping the smart sticker provider is swallowed,
        // so pausing always goes on to pause save operations.
        try {
            stateHandler[SmartStickerConfig::class].stopProvider()
        } catch (noClassDefFound: NoClassDefFoundError) {
        } catch (exception: Exception) {
            // Dont crash
        }

        RoxSaveOperation.pauseAll()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the answers so PermissionRequests can reply to requests such as the
        // notification request made in internalStartExport.
        PermissionRequests.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // The reverse of onPause, in the opposite order: saves resume first, then the sticker
        // provider starts.
        RoxSaveOperation.resumeAll()
        try {
            stateHandler[SmartStickerConfig::class].startProvider()
        } catch (noClassDefFound: NoClassDefFoundError) {
        } catch (exception: Exception) {
            // Dont crash
        }
    }

    /**
     * [showMenu] Open the frontend menu of the sdk.
     */
    @MainThread
    open fun showMenu() {
        menuState.popTool(true)
    }

    /**
     * [onCloseClicked] Will be called on tap to the close button of the activity.
     */
    @MainThread
    open fun onCloseClicked() {
        stateHandler.also {
            val menuConfig = it[UiConfigMainMenu::class]
            // Asks for confirmation only when that option is enabled and the state handler reports
            // changes; the hasChanges argument is 1 in single tool mode and 0 otherwise. Without
            // confirmation the editor cancels at once, and the message wording depends on the
            // product.
            if (menuConfig.showConfirmCloseDialog && it.hasChanges(if (menuConfig.isSingleToolMode()) 1 else 0)) {
                ConfirmPopupView(this)
                    .setListener({ accepted -> if (accepted) finishWithCanceledResult() })
                    .show(rootView,
                        message = getString(if (product == IMGLYProduct.VESDK) StringResources.closeVideoEditorConfirmMessage else StringResources.closePhotoEditorConfirmMessage))
            } else finishWithCanceledResult()
        }
    }

    /**
     * [clearLayerListSelection] Clears the selected layer, unless the editor runs in single tool mode.
     */
    @MainThread
    open fun clearLayerListSelection(layerListSettings: LayerListSettings) {
        // Single tool mode keeps the current selection.
        if (stateHandler[UiConfigMainMenu::class].isSingleToolMode()) return
        layerListSettings.setSelectedLayer(null)
    }

    /**
     * Called when exports completes
     * @return true to directly finish the editor
     */
    @WorkerThread
    open fun shouldCloseOnResult(result: EditorSDKResult): Boolean {
        // Called by ResultSavingTask on the worker with the built result. Returning false keeps
        // the editor open and skips setResultAndBroadcast, although progress is still finished.
        return true
    }

    /**
     * [closeEditor] Closes the editor.
     */
    @MainThread
    open fun closeEditor() {
        // Finishes without setting a result, so the caller gets whatever result was set earlier,
        // or RESULT_CANCELED by default.
        finish()
    }

    /**
     * [onBeforeExport] will be called before an export will start. hint: it is always called in a background
     * thread or task.
     */
    @WorkerThread
    open fun onBeforeExport(stateHandler: StateHandler) {
    }

    /**
     * [onResultReady] creates the result and delivers it, closing the editor if [shouldCloseOnResult] allows it.
     */
    @CallSuper
    @MainThread
    open fun onResultReady(sourceUri: Uri?, outputUri: Uri?, isExport: Boolean) {
        val uniqueLock = "OnResultSaving${System.identityHashCode(null)}"

        // Only queues the task; building and delivering the result happen in ResultSavingTask.
        ResultSavingTask(uniqueLock, isExport, this, sourceUri, outputUri).execute()
    }

    /**
     * [startExportTaskIfAllowed] start an export.
     */
    open fun startExportTaskIfAllowed() {
        try {
            // A refused export returns without locking the orientation.
            if (checkIfExportCanStart()) {
                // The current orientation stays locked while the export runs;
                // applyScreenOrientation in exportUriError releases it.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                ThreadUtils.worker.addTask(exportTask)
            }
        } catch (noClassDefFound: NoClassDefFoundError) {
        }
    }

    /**
     * [checkVideoLengthWithAlert] Check if videos are shorter than the minimal length and show an error alert
     */
    @MainThread
    open fun checkVideoLengthWithAlert() {
        // Passes finishOnClick as true, so accepting the alert closes the editor.
        showContentToShortError(true)
    }

    /**
     * [showNextInitialTool] show the next tool according to the initial tool list
     */
    @MainThread
    open fun showNextInitialTool() {
        // Single tool mode skips this without advancing the index.
        if (stateHandler[UiConfigMainMenu::class].isSingleToolMode()) return

        // Each call opens the next queued tool and advances. With [trim, transform, X], three
        // calls open them in order and a fourth does nothing.
        initialTools.getOrNull(toolIndex)?.also {
            menuState.replaceToolById(it)
            toolIndex++
        }
    }

    /**
     * [setResultAndBroadcast] send out the result
     */
    open fun setResultAndBroadcast(result: EditorSDKResult.Builder) {
        // With broadcastAction set, the result goes out as a broadcast instead of an activity result.
        if (broadcastAction != null) {
            // In broadcast mode setResult is never called. Passing broadcastPermission limits
            // delivery to receivers that hold it.
            result.toIntent().also {
                it.action = broadcastAction
                sendBroadcast(it, broadcastPermission)
            }
        } else when (result.status) {
            // Statuses other than the three listed here set no activity result.
            EditorSDKResult.Status.CANCELED -> {
                setResult(Activity.RESULT_CANCELED, result.toIntent())
            }
            EditorSDKResult.Status.DONE_WITHOUT_EXPORT,
            EditorSDKResult.Status.EXPORT_DONE -> {
                setResult(Activity.RESULT_OK, result.toIntent())
            }
            else -> {}
        }
    }
}
