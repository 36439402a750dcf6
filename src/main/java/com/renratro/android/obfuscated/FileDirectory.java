package com.renratro.android.obfuscated;

import java.util.HashMap;

/**
 * Directory for file name, size and modified date, under tags 1 to 3.
 */
public class FileDirectory extends PrintModule {
    /**
     * A single static map shared by all instances and returned by getTagNames.
     */
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap<Integer, String>();
    static
    {
        TAG_NAMES.put(1, "File Name");
        TAG_NAMES.put(2, "File Size");
        TAG_NAMES.put(3, "File Modified Date");
    }

    public FileDirectory() {
        this.setDescriptor(new FileDescriptor2(this));
    }

    /**
     * Returns a map of integer-to-string tag names associated with their respective directory.
     * @return the map of tag names
     */
    @Override
    public HashMap<Integer, String> getTagNames() {
        return TAG_NAMES;
    }

    /**
     * Gets the name of the directory.
     * @return the printable name of the directory
     */
    @Override
    public String getName() {
        return "File";
    }
}
