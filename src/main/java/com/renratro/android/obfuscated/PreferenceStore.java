/*
 * Reads and writes SharedPreferences values, picking the typed call from the runtime class of the
 * default or the value: String, Integer, Long, Float, Boolean or Set. getValue chooses the typed
 * getter. putValueToEditor applies the matching put, or a remove, to an editor the caller
 * supplies. setValue wraps that in a fresh editor and commits it.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {
  public final SharedPreferences prefs;

  public PreferenceStore(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  public <T> T getValue(String key, Object defaultValue) {

    Object result;
    // With no default, the raw map from getAll is used. Any stored type comes back this way, or
    // null when the key is absent.
    if (defaultValue == null) {
      // Get it the hard way.
      result = prefs.getAll().get(key);
    } else if (defaultValue instanceof String) {
      String data = prefs.getString(key, TypeCaster.cast(defaultValue, String.class));
      result = data;
    } else if (defaultValue instanceof Integer) {
      result = prefs.getInt(key, TypeCaster.cast(defaultValue, Integer.class));
    } else if (defaultValue instanceof Long) {
      result = prefs.getLong(key, TypeCaster.cast(defaultValue, Long.class));
    } else if (defaultValue instanceof Float) {
      result = prefs.getFloat(key, TypeCaster.cast(defaultValue, Float.class));
    } else if (defaultValue instanceof Boolean) {
      result = prefs.getBoolean(key, TypeCaster.cast(defaultValue, Boolean.class));
    } else if (defaultValue instanceof Set) {
      result = prefs.getStringSet(key, TypeCaster.cast(defaultValue, Set.class));
    } else {
      // Any other default type, for example a Double, is rejected here.
      throw new UnsupportedOperationException("Unknown preference type could not be handled: " +
          defaultValue.getClass().getName());
    }

    // This cast is unchecked. A mismatch with T only fails, as a ClassCastException, where the
    // caller uses the result.
    return (T) result;
  }

  public SharedPreferences.Editor putValueToEditor(SharedPreferences.Editor editor,
                                                   String key,
                                                   Object value) {
    // A null value deletes the key instead of storing null.
    if (value == null) {
      editor.remove(key);
    } else if (value instanceof String) {
      editor.putString(key, (String) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Float) {
      editor.putFloat(key, (Float) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Set) {
      // The Set is taken to hold only Strings, and the cast is unchecked.
      editor.putStringSet(key, (Set<String>) value);
    } else {
      throw new UnsupportedOperationException("Unknown type could not be handled.");
    }

    // The editor is returned uncommitted, so callers can batch several puts before applying them.
    return editor;
  }

  @SuppressLint("CommitPrefEdits")
  public void setValue(String key, Object value) {
    SharedPreferences.Editor editor = prefs.edit();
    putValueToEditor(editor, key, value);
    // commit writes synchronously and blocks the calling thread until the write is done.
    editor.commit();
  }
}
