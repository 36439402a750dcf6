package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A value made by its initializer on first read and made again whenever the dirty check says the
 * held value is stale (e.g. an image size that is still zero).
 */
public class SingletonReference<T> {
    @NonNull
    private final Function1<T, Boolean> isDirty;
    @NonNull
    private final Function0<T> initializer;
    private T value;
    private boolean initialized = false;

    public SingletonReference(@NonNull Function1<T, Boolean> isDirty, @NonNull Function0<T> initializer) {
        this.isDirty = isDirty;
        this.initializer = initializer;
    }

    /**
     * A value made once, on first read.
     */
    public SingletonReference(@NonNull Function0<T> initializer) {
        this(value -> false, initializer);
    }

    public synchronized T getValue() {
        if (!initialized || isDirty.invoke(value)) {
            value = initializer.invoke();
            initialized = true;
        }
        return value;
    }
}
