/*
 * Keeps a static map from panel class to its CallRegistry, filled at class load with a single
 * entry for TransformToolPanel.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.TransformToolPanel;

public class PanelRegistry {
    public static HashMap<Class<?>, CallRegistry> handlersByPanel = new HashMap<>();

    static {
        handlersByPanel.put(TransformToolPanel.class, new TransformToolCalls());
    }
}
