/*
 * Sorts a media file list in place, first by lower-cased file name extension and then by the full
 * file name, as one of the SortStrategies, and adds no section headers.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.sync.file.model.MediaFile;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Orders files by file name extension, then by name; no headers.
 */
public class FileExtensionStrategy extends SortStrategies.Base {

    public FileExtensionStrategy(Context context) {
    }

    @Override
    public int getSortType() {
        return -1;
    }

    @Override
    public void prepare(List<MediaFile> files) {
        Collections.sort(files, (a, b) -> {
            // A null name or a name without a dot gives an empty extension, so such files sort
            // before all others.
            int byExtension = extension(a.fileName).compareTo(extension(b.fileName));
            return byExtension != 0 ? byExtension : String.valueOf(a.fileName).compareTo(String.valueOf(b.fileName));
        });
    }

    public static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.GZ" gives "gz".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
