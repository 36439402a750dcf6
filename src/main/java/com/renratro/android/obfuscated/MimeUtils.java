/*
 * Reads the text after a path's last dot, trimmed and lowercased, and either returns it with the
 * dot or looks up its MIME type in MimeTypeMap.
 */
package com.renratro.android.obfuscated;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MimeUtils {
    
    @Nullable
    public static String getExtension(@NonNull String path) {
        int lastDotPosition = path.lastIndexOf('.');

        if (lastDotPosition == -1) return null;

        // The result keeps the dot: "Photo.JPG " gives ".jpg". A dot anywhere in the path counts,
        // even one in a folder name.
        return path.substring(lastDotPosition).trim().toLowerCase();
    }

    @Nullable
    public static String getMimeType(@Nullable String path) {
        String type = null;
        if (path != null) {
            int lastDotPosition = path.lastIndexOf('.');
            int lastCharPosition = path.length();
            // The increment moves past the dot, and the length check then holds for any dot, so
            // "a." looks up an empty extension.
            if (lastDotPosition > -1 && lastCharPosition >= ++lastDotPosition) {
                String extension = path.substring(lastDotPosition, lastCharPosition).trim().toLowerCase();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
        }
        return type;
    }
}
