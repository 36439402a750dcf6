package com.renratro.android.obfuscated;

import java.util.HashMap;

/**
 * Directory with one tag, 1, for the iteration count, named "GIF Animation".
 */
public class GifAnimationDirectory extends PrintModule {
    /**
     * A single static map shared by all instances and returned by getTagNames.
     */
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap<Integer, String>();

    static {
        TAG_NAMES.put(1, "Iteration Count");
    }

    public GifAnimationDirectory() {
        this.setDescriptor(new GifDescriptor(this));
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
        return "GIF Animation";
    }
}
