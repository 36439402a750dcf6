package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

/**
 * Listener that gets a callback every time an item is added or removed.
 *
 */
public interface ItemListener {

    /**
     * Called when an item has been added.
     *
     * @param item added item
     */
    void onAdded(@NonNull Item item);

    /**
     * Called when an item has been removed.
     *
     * @param item removed item
     */
    void onRemoved(@NonNull Item item);
}
