/*
 * Process-wide registry, created lazily by getInstance, that maps integer resource ids to concrete
 * classes in a Hashtable, whose calls are synchronized. register rejects interfaces and abstract
 * classes and replaces any class already stored under the same key. Lookups either throw on a
 * missing key (getRequiredClass) or return null (findClass).
 */
package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.Hashtable;

public final class ClassRegistry2 {
    public final Hashtable<Integer, Class<?>> classes = new Hashtable<>();
    public static ClassRegistry2 instance;

    public static synchronized ClassRegistry2 getInstance() {
        ClassRegistry2 classRegistry;
        // The synchronized method and this block both lock ClassRegistry2.class, so concurrent
        // first calls to this method create the instance only once.
        synchronized (ClassRegistry2.class) {
            if (instance == null) {
                instance = new ClassRegistry2();
            }
            classRegistry = instance;
        }
        return classRegistry;
    }

    public Class<?> getRequiredClass(@IdRes int key) {
        Class<?> clazz = classes.get(key);
        if (clazz == null) {
            throw new IllegalArgumentException(
                    "The requested key is not available. Please make sure it has been " +
                            "mapped correctly.");
        }
        return clazz;
    }

    public Class<?> findClass(@IdRes int key) {
        return classes.get(key);
    }

    /**
     * Checks run before the put, so a rejected class leaves any earlier mapping for the key in
     * place.
     */
    public void register(@IdRes int key, Class<?> value) {
        if (value.isInterface()) {
            throw new IllegalArgumentException(
                    value.getSimpleName()
                            + " cannot be used as this is an interface class.");
        }
        if (ReflectionUtils.isAbstract(value)) {
            throw new IllegalArgumentException(
                    value.getSimpleName()
                            + " cannot be used as this is an abstract class.");
        }
        classes.put(key, value);
    }
}
