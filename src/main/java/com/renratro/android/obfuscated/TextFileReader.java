/*
 * Reads a whole file into one string.
 */
package com.renratro.android.obfuscated;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class TextFileReader {

    /** The file's text (UTF-8). */
    public static String read(File file) throws IOException {
        // Loads the entire file into memory and decodes it as UTF-8; malformed bytes become
        // replacement characters.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
