/*
 * Defines the Exif IFD0 metadata directory: one static tag-name table is filled once at class load
 * and shared by every instance, and each instance gets its own descriptor bound to it.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public class ExifIfd0Directory extends BaseExifDirectory {
    public static final HashMap<Integer, String> tagNames = new HashMap<>();

    static {
        addExifTagNames(tagNames);
    }

    public ExifIfd0Directory() {
        setDescriptor(new ExifIfd0Descriptor(this));
    }

    @Override
    public HashMap<Integer, String> getTagNames() {
        return tagNames;
    }

    @Override
    public String getDirectoryName() {
        return "Exif IFD0";
    }
}
