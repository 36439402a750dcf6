package com.renratro.android.obfuscated;

/**
 * An object kept in a pool for reuse. recycle() hands it back to its pool; the owner link chains
 * pooled items together.
 */
public interface PoolItem {
    void setOwner(PoolItem owner);

    PoolItem getOwner();

    /**
     * Returns this item to its pool. The caller must not use it afterwards.
     */
    void recycle();

    /**
     * Drops what the item holds before it is reused.
     */
    void clear();
}
