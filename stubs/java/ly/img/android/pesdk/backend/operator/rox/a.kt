// GL renderer stand-in (no GL under Robolectric): base of the GL render operations
// (RoxGlOperation and the operations built on it). Its nested delegate b holds a GL-side value of
// an operation (a shape, a texture, a program), made by its initializer on first read; without GL
// it is never read, since no operation renders.
package ly.img.android.pesdk.backend.operator.rox

import kotlin.reflect.KProperty

abstract class a : RoxOperation() {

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
    }
}
