package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Bitmap
import android.graphics.Rect

import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.Pool
import com.renratro.android.obfuscated.PoolItem
import com.fullstory.FS

import ly.img.android.pesdk.utils.TransformedVector

/**
 * ## Constructor
 *
 * Since this class implements [PoolItem] you should not create new instances of it directly.
 * Use [RecyclerMark.obtain] and [PoolItem.recycle] to obtain and recycle instances.
 *
 */
class RecyclerMark : PoolItem {

    companion object : Pool<RecyclerMark>(10000, { RecyclerMark() }) {
        /**
         * The pool itself, for callers that reach it as RecyclerMark.d.
         */
        val d: Companion get() = this

        /**
         * Same as [obtain].
         */
        fun obtainMark(): RecyclerMark = obtain()
    }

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
        // Rect payloads return to the shared rect pool, bitmaps are recycled and pooled objects
        // (rects, matrices, vectors, touch differences) go back to their pools; any other payload
        // type is just dropped.
        when (val temp = payload) {
            is Rect -> RectRecycler.release(temp)
            is Bitmap -> FS.bitmap_recycle(temp)
            is PoolItem -> temp.recycle()
            is TransformedVector -> temp.recycle()
            is Matrix2 -> temp.recycle()
        }
        payload = null
        // The payload is cleared first so a pooled mark never keeps or frees the old payload a
        // second time.
        release(this)
    }

    /**
     * The current tail of this mark's chain, where the next payload is linked.
     */
    fun tail(): RecyclerMark = chain as RecyclerMark

    /**
     * Makes [item] this mark's payload, recycled with the mark.
     */
    fun hold(item: Any) {
        payload = item
    }

    /**
     * Links a new mark holding [item] behind this one; the item is recycled with the chain.
     */
    fun linkPayload(item: Any) {
        val link = obtain()
        link.payload = item
        next = link
    }

    /**
     * Moves the chain's tail to the mark that [linkPayload] linked for [item], so the next payload is
     * linked behind it.
     */
    fun advanceTailTo(item: Any) {
        val tail = chain as RecyclerMark
        val link = tail.next as? RecyclerMark
        if (link != null && link.payload === item) {
            chain = link
        }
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
