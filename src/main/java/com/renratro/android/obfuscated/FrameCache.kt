package com.renratro.android.obfuscated

import java.util.TreeMap

/**
 * Decoded video frames by time, at most [capacity] of them: a frame put beyond it pushes out the
 * earliest one, or the latest when the new frame is itself the earliest.
 */
class FrameCache<K : Comparable<K>, V>(private val capacity: Int) {
    private val frames = TreeMap<K, V>()

    fun put(key: K, value: V) {
        frames[key] = value
        while (frames.size > capacity) {
            val first = frames.firstKey()
            frames.remove(if (key > first) first else frames.lastKey())
        }
    }

    operator fun get(key: K): V? = frames[key]

    /**
     * The frame at the time, else the nearest earlier one, else the nearest later one (to show
     * while the exact frame is decoded); null when the cache is empty.
     */
    fun getEntry(key: K): Map.Entry<K, V>? = frames.floorEntry(key) ?: frames.ceilingEntry(key)
}
