/*
 * Typed get and put over encrypted SharedPreferences that live in a fixed preferences file. For
 * get2, the runtime type of the default value decides which typed getter is called. For put, the
 * value's type decides which editor method runs, and a null value removes the key.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore2 {
    public SharedPreferences prefs;

    public PreferenceStore2(Context context) {
        // The file name comes from an overridable method, so a subclass can point the store at
        // another file.
        prefs = EncryptedPreferences.getSharedPreferences(getPreferencesFileName(), context);
    }

    // use generics to return associated type.
    public <T> T get2(String key, Object value) {

        // With a null default, the raw stored object is returned from getAll; that is null when
        // the key is absent, and it can be of any stored type.
        if (value == null)
            return (T) prefs.getAll().get(key);

        //first, determine the type of the current value
        if (value instanceof String)
            return (T) prefs.getString(key, TypeCaster.cast(value, String.class));
        if (value instanceof Integer)
            return (T) (Integer) prefs.getInt(key, TypeCaster.cast(value, Integer.class));
        if (value instanceof Long)
            return (T) (Long) prefs.getLong(key, TypeCaster.cast(value, Long.class));
        if (value instanceof Float)
            return (T) (Float) prefs.getFloat(key, TypeCaster.cast(value, Float.class));
        if (value instanceof Boolean)
            return (T) (Boolean) prefs.getBoolean(key, TypeCaster.cast(value, Boolean.class));
        if (value instanceof Set)
            return (T) prefs.getStringSet(key, TypeCaster.cast(value, Set.class));

        // Only String, Integer, Long, Float, Boolean and Set defaults are handled; any other type,
        // such as Double, throws here.
        throw new UnsupportedOperationException("Unknown preference type could not be handled: " + value.getClass().getName());
    }

    public String getPreferencesFileName() {
        return "preferences_provider_file";
    }

    @SuppressLint("CommitPrefEdits")
    public void put(String key, Object value) {

        // Each branch opens its own editor and applies it, so every put is a single asynchronous
        // write.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else if (value instanceof String) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (int) value).apply();
        } else if (value instanceof Long) {
            prefs.edit().putLong(key, (long) value).apply();
        } else if (value instanceof Float) {
            prefs.edit().putFloat(key, (float) value).apply();
        } else if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (boolean) value).apply();
        } else if (value instanceof Set) {
            // The Set is stored as a set of strings; the cast is unchecked, so its elements are
            // not checked at this point.
            prefs.edit().putStringSet(key, (Set<String>) value).apply();
        } else {
            throw new UnsupportedOperationException("Unknown type could not be handled.");
        }
    }
}
