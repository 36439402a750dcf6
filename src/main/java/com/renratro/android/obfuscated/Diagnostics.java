package com.renratro.android.obfuscated;

import android.util.Log;

/**
 * Texts for log lines about misuse: where the current call comes from.
 */
public class Diagnostics {

    /**
     * The stack trace of the current thread.
     */
    public static String stackTrace() {
        return Log.getStackTraceString(new Throwable());
    }

    /**
     * The method that called the caller of this method.
     */
    public static String callerInfo() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 2 ? trace[2].toString() : "unknown caller";
    }
}
