/*
 * Maps string keys to concrete classes and creates instances on request through ObjectFactory.
 * register fills the table, and the create methods then look a key up and build an object. A key
 * must be registered before create is called, or create throws; createIfRegistered returns null
 * instead.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

public final class ClassRegistry {

    public final Hashtable<String, Class<?>> registry = new Hashtable<String, Class<?>>();

    /**
     * Stays null until the first getInstance call, which creates it lazily.
     */
    public static ClassRegistry instance;

    /**
     * Synchronized, so two threads calling at the same time cannot both see null and build two
     * registries.
     */
    public static synchronized ClassRegistry getInstance() {
        if (instance == null){

            instance = new ClassRegistry();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final String key) {
        // The cast to Class<T> is unchecked; if T does not match the registered class, the
        // mismatch only shows up as a ClassCastException where the caller uses the result.
        final Class<T> klass = (Class<T>) getRequiredClass(key);
        return ObjectFactory.newInstance(klass);
    }

    public Class<?> getRequiredClass(final String key) {
        final Class<?> klass = registry.get(key);
        if (klass != null) {
            return klass;
        } else {
            throw new IllegalArgumentException(String.format(
                    "The requested key[%s] is not available. " + "Please make sure it has been mapped correctly.", key));
        }
    }

    public Class<?> findClass(final String key) {
        return registry.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T createIfRegistered(final String key) {
        final Class<T> klass = (Class<T>) findClass(key);
        if (klass == null) {
            return null;
        }
        return ObjectFactory.newInstance(klass);
    }

    /**
     * Interfaces and abstract classes are rejected here, at registration, because neither can be
     * instantiated.
     */
    public void register(final String key, final Class<?> type) {
        if (type.isInterface()) {
            throw new IllegalArgumentException(
                    type.getSimpleName() + " cannot be used as this is an interface class.");
        }

        if (Modifier.isAbstract(type.getModifiers())) {
            throw new IllegalArgumentException(
                    type.getSimpleName() + " cannot be used as this is an abstract class.");
        }

        // Registering an existing key replaces its class; Hashtable throws NullPointerException
        // for a null key or type.
        registry.put(key, type);
    }
}
