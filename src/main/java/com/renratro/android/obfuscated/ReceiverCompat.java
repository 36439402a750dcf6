package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Build;

/**
 * Receiver registration differences between platform versions.
 */
public final class ReceiverCompat {

    /**
     * From API 33 registerReceiver takes an exported/not-exported flag.
     */
    public static boolean needsExportFlag(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
