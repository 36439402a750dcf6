package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * Maps an exact UI class to its CallRegistry, filled once at class load. Lookups by a subclass
 * find no entry.
 */
public class PanelHandlerRegistry {
    public static HashMap<Class<?>, CallRegistry> handlers;

    static {
        handlers = new HashMap<>();
        // EditorCallRegistry's calls cast their target to EditorCanvas: keyed by EditorActivity
        // (whose table is EditorActivityCalls), every subscribing activity threw a
        // ClassCastException.
        handlers.put(EditorCanvas.class, new EditorCallRegistry());
        handlers.put(MenuToolPanel.class, new MenuPanelCallRegistry());
    }
}
