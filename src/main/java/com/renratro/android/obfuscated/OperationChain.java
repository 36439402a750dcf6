package com.renratro.android.obfuscated;

/**
 * A set of configs or assets that list items resolve their id against.
 */
public interface OperationChain<T> {
    /**
     * Returns the entry with the given id, or null.
     */
    T findById(String id);
}
