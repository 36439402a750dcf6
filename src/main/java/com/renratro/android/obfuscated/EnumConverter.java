/*
 * Converts the enum constants of one given class to their names and back again.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

public class EnumConverter implements Converter<Enum> {

    public final Class enumClass;

    public EnumConverter(Class enumClass) {
        this.enumClass = enumClass;
    }

    @Override
    public Enum deserialize(Context context, Object source) {
        // Null maps to null. Any other value is turned into a string that must exactly match a
        // constant name, or valueOf throws IllegalArgumentException.
        return source == null ? null
                : Enum.valueOf(enumClass, String.valueOf(source));
    }

    @Override
    public Object serialize(Context context, Enum source) {
        return source.name();
    }
}
