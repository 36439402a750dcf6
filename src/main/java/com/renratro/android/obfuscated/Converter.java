package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * Turns a stored preference value into the setting's value type and back.
 */
public interface Converter<T> {
    T deserialize(Context context, Object source);

    Object serialize(Context context, T source);
}
