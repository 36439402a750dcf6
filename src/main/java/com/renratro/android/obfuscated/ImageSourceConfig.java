package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An image TileRenderer draws: its source, an optional source drawn over it, and whether there is
 * anything to draw at all.
 */
public interface ImageSourceConfig {
    @Nullable
    ImageSource getImageSource();

    @Nullable
    ImageSource getOverlaySource();

    boolean hasOverlay();

    /**
     * True when there is no image to draw.
     */
    boolean isEmpty();
}
