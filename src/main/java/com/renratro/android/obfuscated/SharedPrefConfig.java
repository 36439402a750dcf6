package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One edit of the app's default preferences: load opens it before start-up configures the app,
 * apply writes it once start-up is done.
 */
public class SharedPrefConfig {
    public SharedPreferences.Editor editor;

    public void load(Context context) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public void apply(Context context) {
        if (editor != null) {
            editor.apply();
        }
    }
}
