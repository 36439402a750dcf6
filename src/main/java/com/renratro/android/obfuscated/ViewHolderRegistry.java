/*
 * Public static map from class to CallRegistry, filled once at class load with a single
 * OverlayViewHolder entry.
 */
package com.renratro.android.obfuscated;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public class ViewHolderRegistry {

    public static HashMap<Class<?>, CallRegistry> factories = new HashMap<>();

    static {
        factories.put(OverlayViewHolder.class, new OverlayViewHolderFactory());
    }
}
