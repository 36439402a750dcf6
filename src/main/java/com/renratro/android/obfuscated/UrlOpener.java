/*
 * Starts a view intent for a URL, and logs a warning instead of crashing when no activity can
 * handle it.
 */
package com.renratro.android.obfuscated;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

/**
 * Opens a web page in the browser.
 */
public final class UrlOpener {

    public static final Logger log = LoggerFactory.getLogger(UrlOpener.class);

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the activity without an exception.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.warn("No browser found to open " + url);
        }
    }
}
