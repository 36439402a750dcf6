package com.renratro.android.obfuscated;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public final class FileUtils {

    /**
     * Opens the file for reading; the caller closes the stream.
     */
    public static InputStream open(File file) throws IOException {
        return new FileInputStream(file);
    }
}
