package com.renratro.android.obfuscated;

import java.util.HashMap;

/**
 * Describes tags specific to Ricoh cameras.
 */
public class RicohMakernoteDirectory extends PrintModule {
    /**
     * Filled once in the static block and shared by every instance; getTagNameMap returns this map
     * itself, not a copy.
     */
    public static final HashMap<Integer, String> TAG_NAME_MAP = new HashMap<Integer, String>();

    static {
        TAG_NAME_MAP.put(0x0001, "Makernote Data Type");
        TAG_NAME_MAP.put(0x0002, "Version");

        TAG_NAME_MAP.put(0x0e00, "Print Image Matching (PIM) Info");
        TAG_NAME_MAP.put(0x2001, "Ricoh Camera Info Makernote Sub-IFD");
    }

    public RicohMakernoteDirectory() {
      I(new RicohMakernoteDescriptor(this));
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return TAG_NAME_MAP;
    }

    @Override
    public String getDirectoryName() {
        return "Ricoh Makernote";
    }
}
