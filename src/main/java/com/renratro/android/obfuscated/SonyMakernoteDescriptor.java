/*
 * Gives a directory the name "Sony Makernote" and maps three tag IDs to readable names. The
 * constructor attaches a SonyMakernoteTagDescriptor that holds a reference back to this instance.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public class SonyMakernoteDescriptor extends PrintModule
{

    public static final HashMap<Integer, String> TAG_NAMES = new HashMap<Integer, String>();
    static
    {
        TAG_NAMES.put(Integer.valueOf(1299), "Makernote Thumb Offset");
        TAG_NAMES.put(Integer.valueOf(1300), "Makernote Thumb Length");
        TAG_NAMES.put(Integer.valueOf(8192), "Makernote Thumb Version");
    }

    public SonyMakernoteDescriptor()
    {
        setDescriptor(new SonyMakernoteTagDescriptor(this));
    }

    @Override
    public HashMap<Integer, String> getTagNameMap()
    {
        // Returns the shared static map itself, so a change made through it affects every
        // instance.
        return TAG_NAMES;
    }

    @Override
    public String getName()
    {
        return "Sony Makernote";
    }
}
