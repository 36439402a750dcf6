/*
 * Converts a java.nio Path to a java.io File through Path.toFile.
 */
package com.renratro.android.obfuscated;

import java.io.File;
import java.nio.file.Path;

public final class PathUtils {
    public static File toFile(Path path) {
        return path.toFile();
    }
}
