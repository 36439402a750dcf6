package com.renratro.android.obfuscated;

import java.util.Set;

/**
 * A list item that stands for several ids, one of which is current (an aspect toggle holds a ratio
 * and its swapped orientation).
 */
public interface MultiIdItem<T> {
    /**
     * Makes the given id the current one.
     */
    void selectId(String id);

    /**
     * All ids this item stands for.
     */
    Set<String> getIds();
}
