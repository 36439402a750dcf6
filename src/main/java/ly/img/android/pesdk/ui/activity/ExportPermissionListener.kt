/*
 * Continues an export after the notification permission request. Granted and denied both call
 * internalStartExport with the same save state and needExport flag, which is read only when the
 * answer arrives.
 */
package ly.img.android.pesdk.ui.activity

import com.renratro.android.obfuscated.PermissionRequests
import kotlin.jvm.internal.Ref
import ly.img.android.pesdk.backend.model.state.EditorSaveState

class ExportPermissionListener(
    private val activity: EditorActivity,
    private val state: EditorSaveState,
    private val ref: Ref.BooleanRef,
    ) : PermissionRequests.PermissionCallback {
        override fun onDenied() {
            activity.internalStartExport(state, ref.element)
        }
        override fun onGranted() {
            activity.internalStartExport(state, ref.element)
        }
    }
