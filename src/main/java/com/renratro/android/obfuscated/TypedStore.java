package com.renratro.android.obfuscated;

/**
 * Stores objects and looks them up by an integer id and type.
 */
public interface TypedStore {
    /**
     * Adds an item to the store.
     */
    <T> void addItem(T value);

    /**
     * Fetches the item of the given type associated with the id.
     */
    <T> T getById(int id, Class<T> type);

    <T> T findById(int id, Class<T> type);

    /**
     * Clears out all the stored objects.
     */
    void clearAll();

    /**
     * Takes only the id, so the item is removed whatever its type.
     */
    void removeById(int id);
}
