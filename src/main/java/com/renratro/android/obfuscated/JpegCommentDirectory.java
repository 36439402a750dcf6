/*
 * Metadata directory named JpegComment with a single tag, 0, named JPEG Comment. The constructor
 * attaches a JpegCommentDescriptor built on this directory, and the static tag map is shared.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

/**
 * Describes the tags applicable to JPEG images.
 */
public class JpegCommentDirectory extends PrintModule {
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap<>();

    static {
        TAG_NAMES.put(0, "JPEG Comment");
    }

    public JpegCommentDirectory() {
        this.setDescriptor(new JpegCommentDescriptor(this));
    }

    @Override
    public String getName() {
        return "JpegComment";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }
}
