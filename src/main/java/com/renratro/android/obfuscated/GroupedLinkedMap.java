/*
 * Groups values under keys in a circular doubly linked list ordered by use, with a HashMap from
 * key to entry. put adds a value to its key's entry, placing a new entry at head.next; get moves
 * the entry just before head and pops its newest value; removeLast scans from head.next, so keys
 * unused longest give up values first. When a passed key duplicates a stored one, offer() is
 * called on the passed key.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedLinkedMap<K extends PoolableKey, V> {
    /**
     * Keyless sentinel; the list is empty when head.next and head.prev both point back to it.
     */
    public final Entry<K, V> head = new Entry<>();
    public final Map<K, Entry<K, V>> keyToEntry = new HashMap<>();
    public static class Entry<K, V> {
        public final K key;
        /**
         * A new entry links to itself, so the removeEntry call inside makeHead or makeTail changes
         * nothing for it.
         */
        public Entry<K, V> next = this;
        public Entry<K, V> prev = this;
        public List<V> values;

        public Entry() {
            this(null);
        }

        public Entry(K key) {
            this.key = key;
        }

        @Nullable
        public V removeLast() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }
    }

    @Nullable
    public V get(K key) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            // A missing key still gets an empty entry, so get returns null but leaves that entry
            // for removeLast to discard.
            entry = new Entry<>(key);
            keyToEntry.put(key, entry);
        } else {
            key.offer();
        }

        makeHead(entry);

        return entry.removeLast();
    }

    public void put(K key, V value) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new Entry<>(key);
            makeTail(entry);
            keyToEntry.put(key, entry);
        } else {
            key.offer();
        }
        entry.add(value);
    }

    @Nullable
    public V removeLast() {
        Entry<K, V> last = head.next;
        // Empty entries are unlinked, dropped from the map and their keys offered; removeEntry
        // leaves last.next intact, so the walk can step past the removed entry.
        while (!last.equals(head)) {
            V removed = last.removeLast();
            if (removed != null) {
                return removed;
            }
            removeEntry(last);
            keyToEntry.remove(last.key);
            last.key.offer();
            last = last.next;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        // Walks backwards from head.prev, listing most recently used keys first with their value
        // counts.
        Entry<K, V> current = head.prev;
        boolean hadAtLeastOneItem = false;
        while (!current.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.prev;
        }
        if (hadAtLeastOneItem) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    public final void makeHead(Entry<K, V> entry) {
        removeEntry(entry);
        entry.next = head;
        entry.prev = head.prev;
        updateEntry(entry);
    }

    public final void makeTail(Entry<K, V> entry) {
        removeEntry(entry);
        entry.next = head.next;
        entry.prev = head;
        updateEntry(entry);
    }

    public static <K, V> void removeEntry(Entry<K, V> entry) {
        Entry<K, V> next = entry.next;
        next.prev = entry.prev;
        entry.prev.next = next;
    }

    public static <K, V> void updateEntry(Entry<K, V> entry) {
        entry.prev.next = entry;
        entry.next.prev = entry;
    }
}
