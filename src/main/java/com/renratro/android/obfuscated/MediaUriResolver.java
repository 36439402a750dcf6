package com.renratro.android.obfuscated;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.renratro.android.home.sync.file.MediaType;

/** Finds the media-store content URI of a file on the device from its path. */
public class MediaUriResolver {

    /** The content URI of the photo or video at path, or null when the media store lacks it. */
    @Nullable
    public Uri resolveUri(Context context, String path, MediaType mediaType) {
        Uri baseUri = mediaType.getUri();
        try (Cursor cursor = context.getContentResolver().query(baseUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(baseUri, cursor.getLong(0));
            }
        }
        return null;
    }
}
