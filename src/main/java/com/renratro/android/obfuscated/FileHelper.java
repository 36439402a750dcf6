/*
 * Wraps java.io.File construction, existence checks and length reads as overridable instance
 * methods.
 */
package com.renratro.android.obfuscated;

import java.io.File;

public class FileHelper {
    public boolean exists(File file) {
        return file.exists();
    }

    public File newFile(String uri) {
        return new File(uri);
    }

    public long fileLength(File file) {
        return file.length();
    }
}
