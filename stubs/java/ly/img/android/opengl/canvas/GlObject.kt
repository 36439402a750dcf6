// GL renderer stand-in (no GL under Robolectric): base of the objects that own GL resources (the
// render operator and its operations). With no GL context there is nothing to release or rebuild:
// releaseGlContext() and onRebound() do nothing. The nested delegate b holds a GL-side value that
// is made by its initializer on first use.
package ly.img.android.opengl.canvas

import kotlin.reflect.KProperty

abstract class GlObject {

    /**
     * Called when the object is bound to a state handler again.
     */
    open fun onRebound() {
    }

    /**
     * Frees the object's GL resources; called by releaseGlContext on the GL thread.
     */
    abstract fun onRelease()

    /**
     * Release on the GL thread: there is no GL context, so nothing is released.
     */
    fun releaseGlContext() {
    }

    /**
     * Property delegate for a GL-side value, made by init on first read.
     */
    class b<T>(private val init: () -> T) {
        private var initialized = false
        private var value: T? = null

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (!initialized) {
                value = init()
                initialized = true
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            initialized = true
        }
    }
}
