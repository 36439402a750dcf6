package com.renratro.android.obfuscated;

import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Reads a list of classes from an array resource. An entry names a class, or refers to another
 * such array whose classes are read in its place. Classes that are not in the build, or not of
 * the given type, are left out.
 */
public class ClassArrays {

    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T>[] recursiveClassArrayLoad(@ArrayRes int resId, KClass<T> type) {
        List<Class<? extends T>> classes = new ArrayList<>();
        load(PesdkUtils.getResources(), resId, JvmClassMappingKt.getJavaClass(type), classes);
        return classes.toArray(new Class[0]);
    }

    private static <T> void load(Resources resources, @ArrayRes int resId, Class<T> type, List<Class<? extends T>> classes) {
        TypedArray array = resources.obtainTypedArray(resId);
        try {
            for (int i = 0; i < array.length(); i++) {
                int reference = array.getResourceId(i, 0);
                if (reference != 0 && "array".equals(resources.getResourceTypeName(reference))) {
                    load(resources, reference, type, classes);
                    continue;
                }
                try {
                    Class<?> entry = Class.forName(array.getString(i));
                    if (type.isAssignableFrom(entry)) {
                        classes.add(entry.asSubclass(type));
                    }
                } catch (ClassNotFoundException e) {
                    // Not in the build.
                }
            }
        } finally {
            array.recycle();
        }
    }
}
