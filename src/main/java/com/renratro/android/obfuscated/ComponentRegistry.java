/*
 * Maps two classes to their CallRegistry handlers in a static table that is filled once when the
 * class loads, using each class object as the lookup key.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.backend.layer.FrameGlLayer;
import ly.img.android.pesdk.backend.model.state.FrameSettings;

public class ComponentRegistry {

    public static HashMap<Class<?>, CallRegistry> registry = new HashMap<>();

    static {

        registry.put(FrameGlLayer.class, new FrameLayerCalls());
        registry.put(FrameSettings.class, new TransformActions());
    }

}
