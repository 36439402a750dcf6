package com.renratro.android.obfuscated;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renratro.android.home.sync.file.MediaType;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a media file for reading through the media store, which works with media permission where
 * plain file access does not.
 */
public class MediaStreamResolver {

    /**
     * The media store URI of the item at path, or the file URI when the store has no row for it.
     */
    public Uri resolve(Context context, String path, MediaType mediaType) {
        Uri collection = mediaType.getUri();
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?",
                new String[] {path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        return Uri.fromFile(new java.io.File(path));
    }

    public InputStream openStream(Uri uri, Context context) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
