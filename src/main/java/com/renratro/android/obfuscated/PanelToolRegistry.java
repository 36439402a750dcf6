package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

/**
 * Filled once at class load with one entry; lookups for any other panel class return null.
 */
public class PanelToolRegistry {
    public static HashMap<Class<?>, CallRegistry> toolsByPanelClass;

    static {
        HashMap<Class<?>, CallRegistry> hashMap = new HashMap<>();
        toolsByPanelClass = hashMap;
        hashMap.put(AdjustmentToolPanel.class, new AdjustmentCallbacks());
    }
}
