package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

import com.renratro.android.obfuscated.Pool
import com.renratro.android.obfuscated.PoolItem
import com.fullstory.FS

/**
 * ## Constructor
 *
 * Since this class implements [PoolItem] you should not create new instances of it directly.
 * Use [RecyclerMark.obtain] and [PoolItem.recycle] to obtain and recycle instances.
 *
 */
class RecyclerMark : PoolItem {

    companion object : Pool<RecyclerMark>(10000, { RecyclerMark() })

    /**
     * Link to another pool item, used by the [Pool].
     */
    var next: PoolItem? = null

    /**
     * The payload the mark represents
     */
    var payload: Any? = null

    /**
     * The current tail of the linked list of marks.
     */
    var chain: PoolItem = this

    /**
     * First free a payload (e.g. an Bitmap).
     *
     * This will recycle this instance, but not recursively in the mark chain
     */
    override fun recycle() {
        // Rect payloads return to the shared rect pool and bitmaps are recycled; any other payload
        // type is just dropped.
        when (val temp = payload) {
            is Rect -> RectRecycler.release(temp)
            is Bitmap -> FS.bitmap_recycle(temp)
        }
        payload = null
        // The payload is cleared first so a pooled mark never keeps or frees the old payload a
        // second time.
        release(this)
    }

    /**
     * Clean up this instance.
     *
     * Use [RecyclerMark.obtain] instead of [RecyclerMark.reset].
     */
    override fun reset() {
        payload = null
        // A fresh mark is its own chain tail, the same as a newly built one.
        chain = this
    }
}
