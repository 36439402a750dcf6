/*
 * Builds an object of the given class through its no-argument constructor.
 */
package com.renratro.android.obfuscated;

/**
 * Creates instances through the public no-argument constructor.
 */
public final class ObjectFactory {

    public static <T> T newInstance(Class<T> klass) {
        try {
            return klass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing, inaccessible, abstract or throwing constructor ends here, with the class
            // name in the message.
            throw new IllegalStateException("Cannot create " + klass.getName(), e);
        }
    }
}
