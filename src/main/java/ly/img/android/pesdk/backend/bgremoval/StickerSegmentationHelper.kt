/*
 * Wraps a SegmentationHelper that may be missing at runtime. The init block tries to create it,
 * and each forwarding call then does nothing (or lazyProcess returns false) when the instance is
 * absent.
 */
package ly.img.android.pesdk.backend.bgremoval

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.ai.SegmentationHelper

class StickerSegmentationHelper {
    // Held as Any so this class keeps working when the segmentation classes are not available
    private var helper: Any? = null

    /**
     * The setter forwards each new callback to the helper and also keeps it in the backing field.
     */
    var onSegmentationDone: (Bitmap, Boolean) -> Unit = { _, _ -> }
        set(value) {
            try {
                (helper as? SegmentationHelper)?.onSegmentationDone = value
            } catch (e: NoClassDefFoundError) { }
            field = value
        }

    fun lazyProcess(force: Boolean, input: () -> Bitmap): Boolean {
        return (helper as? SegmentationHelper)?.lazyProcessFromBitmap(force, input) ?: false
    }

    init {
        try {
            helper = SegmentationHelper()
        } catch (e: NoClassDefFoundError) { }
    }

    fun release() {
        try {
            (helper as? SegmentationHelper)?.release()
        } catch (e: NoClassDefFoundError) { }
    }
}
