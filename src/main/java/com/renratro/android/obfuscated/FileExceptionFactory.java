/*
 * Builds a java.nio NoSuchFileException naming the given file and returns it rather than throwing
 * it.
 */
package com.renratro.android.obfuscated;

import java.nio.file.NoSuchFileException;

public final class FileExceptionFactory {
    public static NoSuchFileException newNoSuchFileException(String file) {
        return new NoSuchFileException(file);
    }
}
