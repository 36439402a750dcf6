/*
 * Worker task for one EditorActivity. If the save state already reports a running export, it logs
 * an error and stops; otherwise it passes the activity's state handler to internalStartExport.
 */
package ly.img.android.pesdk.ui.activity

import androidx.annotation.WorkerThread
import com.fullstory.FS
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.utils.ThreadUtils

internal class ExportCheckTask(uniqueLock: String, private val activity: EditorActivity) : ThreadUtils.SequencedTask(uniqueLock) {

    @WorkerThread
    override fun run() {
        activity.stateHandler.also { stateHandler ->
            if (stateHandler[EditorSaveState::class].isExportRunning) {
                FS.log_e("IMGLY", "Still in export")
                return
            }

            activity.internalStartExport(stateHandler)
        }
    }
}
