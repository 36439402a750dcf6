/*
 * Holds a static map from layer class to CallRegistry, filled at class load with one entry binding
 * StickerGlLayer to a StickerLayerCallRegistry.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.StickerGlLayer;

public class LayerRendererRegistry {
    public static HashMap<Class<?>, CallRegistry> renderers;
    static {
        HashMap<Class<?>, CallRegistry> map = new HashMap<>();
        renderers = map;
        map.put(StickerGlLayer.class, new StickerLayerCallRegistry());
    }
}
