/*
 * Metadata directory named UUID. Its static tag map holds the base media tag names plus tag 901,
 * UUID, and tag 902, Data. The two are added afterwards, so they replace any base entry with those
 * numbers. The constructor attaches a UuidDescriptor.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

public class UuidDirectory extends BaseMediaDirectory {
    public static final Integer UUID_TAG = 901;
    public static final Integer DATA_TAG = 902;
    public static final HashMap<Integer, String> TAG_NAMES;

    static {
        TAG_NAMES = new HashMap<>();
        BaseMediaDirectory.addTagNames(TAG_NAMES);

        TAG_NAMES.put(UUID_TAG, "UUID");
        TAG_NAMES.put(DATA_TAG, "Data");
    }

    public UuidDirectory() {
        super();
        this.setDescriptor(new UuidDescriptor(this));
    }

    @Override
    public String getName() {
        return "UUID";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }
}
