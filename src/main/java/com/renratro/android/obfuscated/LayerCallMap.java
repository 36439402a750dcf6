/*
 * Maps layer classes to call registries; the static block registers OverlayCallbacks for
 * OverlayGlLayer when the class loads.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.OverlayGlLayer;

public class LayerCallMap {
    public static HashMap<Class<?>, CallRegistry> callsByLayerClass = new HashMap<>();

    static {
        callsByLayerClass.put(OverlayGlLayer.class, new OverlayCallbacks());
    }

    public LayerCallMap() {
    }
}
