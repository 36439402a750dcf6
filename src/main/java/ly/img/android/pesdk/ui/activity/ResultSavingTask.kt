/*
 * Builds the EditorSDKResult on the worker after onResultReady, with status EXPORT_DONE or
 * DONE_WITHOUT_EXPORT, the settings dump and both uris, then asks shouldCloseOnResult whether to
 * close. Progress is finished on the main thread in every case. Only when closing does it mark the
 * editor as closing, deliver the result and finish.
 */
package ly.img.android.pesdk.ui.activity

import android.net.Uri
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.utils.ThreadUtils

internal class ResultSavingTask(
    uniqueLock: String,
    private val isExport: Boolean,
    private val activity: EditorActivity,
    private val sourceUri: Uri?,
    private val outputUri: Uri?
    ) : ThreadUtils.SequencedTask(uniqueLock) {

    @WorkerThread
    override fun run() {
        val result = EditorSDKResult.Builder(
            if (isExport) EditorSDKResult.Status.EXPORT_DONE else EditorSDKResult.Status.DONE_WITHOUT_EXPORT
        )
        result.setSettingsList(activity.stateHandler.createSettingsListDump())
        result.setSourceUri(sourceUri)
        result.setResultUri(outputUri)
        val closeEditorNow = activity.shouldCloseOnResult(result.build())

        if (closeEditorNow)
            // Marked as closing on the worker, before the main-thread step runs.
            activity.stateHandler[EditorShowState::class].onEditorClosing()

        ThreadUtils.runOnMainThread {
            activity.stateHandler[ProgressState::class].finishExport()

            if (closeEditorNow) {
                activity.setResultAndBroadcast(result)
                activity.finish()
            }
        }
    }
}
