/*
 * Keeps one shared log level that starts at INFO and changes only when init is called with a
 * context.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.renratro.android.lib.log.Level;

/**
 * The root log level: DEBUG for debuggable builds, INFO otherwise.
 */
public final class LogConfig {
    public static Level level = Level.INFO;

    public static void init(Context context) {
        // FLAG_DEBUGGABLE is a single bit of the flags mask, so the AND is nonzero only when that
        // bit is set.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        level = debuggable ? Level.DEBUG : Level.INFO;
    }

    public static Level getLevel() {
        return level;
    }
}
