package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.Hashtable;

/**
 * Process-wide lookup of shared objects by name (StartupInitializer registers "AppContext").
 * get, getService and lookup are the same lookup; an unregistered name gives null.
 */
public final class ServiceLocator {
    public static ServiceLocator instance;

    public final Hashtable<String, Object> services = new Hashtable<>();

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public void register(String name, Object service) {
        services.put(name, service);
    }

    public Object get(String name) {
        return services.get(name);
    }

    public Object getService(String name) {
        return get(name);
    }

    public Object lookup(String name) {
        return get(name);
    }

    /**
     * Classes registered by id in ClassRegistry2.
     */
    public Class<?> getRequiredClass(@IdRes int key) {
        return ClassRegistry2.getInstance().getRequiredClass(key);
    }
}
