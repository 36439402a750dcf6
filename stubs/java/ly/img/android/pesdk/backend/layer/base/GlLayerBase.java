// GL renderer stand-in (no GL under Robolectric): the GL-side values of a layer. Its
// delegate LazyGlValue holds one such value (a shape, a texture, a program), made by its initializer on
// first read, as the operations' delegate does.
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public abstract class GlLayerBase {

    public static final class LazyGlValue<T> {
        private final Function0<T> init;
        private boolean initialized = false;
        private T value;

        public LazyGlValue(@NonNull Function0<T> init) {
            this.init = init;
        }

        public T getValue(Object thisRef, @NonNull KProperty<?> property) {
            if (!initialized) {
                value = init.invoke();
                initialized = true;
            }
            return value;
        }
    }
}
