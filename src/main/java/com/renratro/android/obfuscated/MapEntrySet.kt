package com.renratro.android.obfuscated

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> protected constructor(): AbstractEntryCollection<E>() {
    fun addElement(element: E): Boolean{
        return addEntry(element)
    }
    open fun removeEntry(entry: Map.Entry<*, *>): Boolean{
        // Casts the entry to E before removing it.
        return super.remove(entry as E)
    }

    /**
     * Checks if this set contains [element] by delegating to [addEntry].
     */
    final override fun contains(element: E): Boolean {
        // The answer comes entirely from addEntry; subclasses define the membership test there.
        return addElement(element)
    }

    /**
     * Removes [element] from this set by delegating to [removeEntry].
     */
    final override fun remove(element: E): Boolean {
        return removeEntry(element)
    }

    /**
     * Checks if this set contains a specified entry.
     *
     * @param entry entry to search for.
     * @return `true` if this set contains `entry`, `false` otherwise.
     */
    abstract fun addEntry(entry: Map.Entry<K, V>): Boolean
}
