package com.renratro.android.obfuscated

import android.content.ContentResolver

/**
 * Opens streams on content and file uris through the application's content resolver.
 */
object UriStreams {
    @JvmStatic
    val streams: ContentResolver
        get() = AppContextHolder.getContext().contentResolver
}
