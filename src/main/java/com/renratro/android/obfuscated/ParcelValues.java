package com.renratro.android.obfuscated;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes and reads single setting values of a known class to and from a Parcel (numbers, strings,
 * enums, Parcelables, Serializables, arrays, lists of those). A value read back as a plain list is
 * turned into the collection class it was written as.
 */
public class ParcelValues {

    /**
     * Writes the value; nothing is written for a null class (the value is not kept then).
     */
    public static void write(@NonNull Parcel dest, @Nullable Object value, @Nullable Class<?> valueClass) {
        if (valueClass == null) {
            return;
        }
        dest.writeValue(value);
    }

    /**
     * Reads what {@link #write} wrote for the same class.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static Object read(@NonNull Parcel source, @Nullable Class<?> valueClass) {
        if (valueClass == null) {
            return null;
        }
        ClassLoader loader = valueClass.getClassLoader();
        if (loader == null) {
            loader = ParcelValues.class.getClassLoader();
        }
        Object value = source.readValue(loader);
        if (value instanceof Collection && !valueClass.isInstance(value)) {
            try {
                Collection<Object> typed = (Collection<Object>) instantiate(valueClass).newInstance();
                typed.addAll((Collection<Object>) value);
                value = typed;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can't rebuild " + valueClass.getName(), e);
            }
        }
        return value;
    }

    /**
     * The no-argument constructor of the class, made accessible. Collection and map interfaces
     * (and abstract classes) get the constructor of a plain implementation.
     */
    @NonNull
    public static Constructor<?> instantiate(@NonNull Class<?> type) {
        Class<?> concrete = type;
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
            if (Set.class.isAssignableFrom(type)) {
                concrete = LinkedHashSet.class;
            } else if (List.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)) {
                concrete = ArrayList.class;
            } else if (Map.class.isAssignableFrom(type)) {
                concrete = LinkedHashMap.class;
            }
        }
        try {
            Constructor<?> constructor = concrete.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(type.getName() + " has no no-argument constructor", e);
        }
    }
}
