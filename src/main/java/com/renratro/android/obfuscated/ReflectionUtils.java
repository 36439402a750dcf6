/*
 * Reports whether a class's modifiers include abstract, which interfaces also carry.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Modifier;

/**
 * Class inspection helpers.
 */
public final class ReflectionUtils {

    public static boolean isAbstract(Class<?> type) {
        return Modifier.isAbstract(type.getModifiers());
    }
}
