package com.renratro.android.obfuscated;

/** Makes an instance of a registered class through its no-argument constructor. */
public final class ClassInstantiator {

    public static Object newInstance(Class<?> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + cls.getName(), e);
        }
    }
}
