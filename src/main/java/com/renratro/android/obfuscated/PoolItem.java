package com.renratro.android.obfuscated;

/**
 * An object kept in a pool for reuse. recycle() hands it back to its pool; the owner link chains
 * pooled items together. A pool resets an item (reset(), then onReset()) before handing it out
 * again.
 */
public interface PoolItem {
    default void setOwner(PoolItem owner) {
    }

    default PoolItem getOwner() {
        return null;
    }

    /**
     * Returns this item to its pool. The caller must not use it afterwards.
     */
    void recycle();

    /**
     * Drops what the item holds before it is reused.
     */
    default void clear() {
    }

    default void reset() {
    }

    default void onReset() {
    }
}
