/*
 * Declares one method that returns a Cursor for a given Uri.
 */
package com.renratro.android.obfuscated;

import android.database.Cursor;
import android.net.Uri;

public interface CursorProvider {
    Cursor query(Uri uri);
}
