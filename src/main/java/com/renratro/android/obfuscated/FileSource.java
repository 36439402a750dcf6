package com.renratro.android.obfuscated;

import java.io.File;

/**
 * A {@link SourceBase} holding a java {@link File}.
 */
public class FileSource extends SourceBase<File> {
    /**
     * Adds no state of its own beyond what SourceBase keeps.
     */
    public FileSource(File file) {
        super(file);
    }
}
