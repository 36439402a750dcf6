package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;

/**
 * Configuration values by key. A key is looked up as a bool, integer or string resource of the R
 * class given to init (field named like the key); a key with no such resource gives the caller's
 * default.
 */
public final class RemoteConfig {
    public static RemoteConfig instance;

    public final Class<?> resourceClass;

    public RemoteConfig(Class<?> resourceClass) {
        this.resourceClass = resourceClass;
    }

    public static synchronized void init(Class<?> resourceClass) {
        instance = new RemoteConfig(resourceClass);
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig(null);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type, T defaultValue) {
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        if (resourceClass == null || context == null) {
            return defaultValue;
        }
        Resources resources = context.getResources();
        try {
            if (type == Boolean.class) {
                return (T) Boolean.valueOf(resources.getBoolean(resourceId("bool", key)));
            }
            if (type == Integer.class) {
                return (T) Integer.valueOf(resources.getInteger(resourceId("integer", key)));
            }
            if (type == String.class) {
                return (T) resources.getString(resourceId("string", key));
            }
        } catch (ReflectiveOperationException | Resources.NotFoundException e) {
            // no resource for this key
        }
        return defaultValue;
    }

    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        return get(key, type, defaultValue);
    }

    private int resourceId(String resourceType, String key) throws ReflectiveOperationException {
        Class<?> typeClass = Class.forName(resourceClass.getName() + "$" + resourceType);
        return typeClass.getField(key).getInt(null);
    }
}
