/*
 * Lends out reusable Rect objects from one shared pool of 80, setting each to the requested
 * bounds, and takes them back through release.
 */
package ly.img.android.pesdk.backend.model.chunk

import android.graphics.Rect

import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Pool

object RectRecycler {

    @JvmField
    val pool = Pool<Rect>(80) { Rect() }

    /**
     * Zeroed because a pooled rect keeps whatever bounds it had when it was released.
     */
    @JvmStatic
    fun obtainEmpty() = pool.obtain().apply { set(0, 0, 0, 0) }

    fun obtainCleared() = obtainEmpty()

    @JvmStatic
    fun obtainRect(left: Int, top: Int, right: Int, bottom: Int) =
        pool.obtain().apply { set(left, top, right, bottom) }

    @JvmStatic
    fun obtainCopy(r: Rect) =
            pool.obtain().apply { set(r) }

    @JvmStatic
    @Synchronized
    fun release(rect: Rect) = pool.release(rect)

    @JvmStatic
    @Synchronized
    fun releaseRecyclable(rect: MultiRect) = rect.recycle()

}
