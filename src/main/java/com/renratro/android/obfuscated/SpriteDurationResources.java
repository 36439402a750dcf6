package com.renratro.android.obfuscated;

/**
 * Resources of the sprite duration tool.
 */
public final class SpriteDurationResources {
    public static final int toolName = R.string.imgly_sticker_option_duration;
}
