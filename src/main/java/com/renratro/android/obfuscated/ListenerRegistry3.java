package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A process-wide store of item lists keyed by resource id, with an optional sort order per id.
 */
public class ListenerRegistry3 {

    public static ListenerRegistry3 instance;

    public final Map<Integer, List<?>> itemsById = new HashMap<>();
    public final Map<Integer, ItemComparator> comparatorsById = new HashMap<>();

    /**
     * @return the singleton instance of ListenerRegistry3.
     */
    public synchronized static ListenerRegistry3 getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry3();
        }
        return instance;
    }

    /**
     * Adds the item to the list kept under the given tag id.
     *
     * @param tagId The integer you are going to retrieve from the HashMap
     * @param item  the object to store under the tag id
     */
    public <T> void addItem(@IdRes int tagId, T item) {
        List items = itemsById.get(tagId);

        if (items == null) {
            // null if no one has been registered yet with this tagId, creating list is necessary
            items = new ArrayList<T>(1);
        }

        items.add(item);
        // Putting the list back matters only for a new list; an existing one is already in the
        // map.
        itemsById.put(tagId, items);
    }

    /**
     * Remove all items stored under the provided tag id
     *
     * @param tagId
     */
    public void removeAllItems(@IdRes int tagId) {
        itemsById.remove(tagId);
    }

    /**
     * Return a copy of the items stored under the provided tagId, sorted if a comparator is set for it
     *
     * @param tagId
     * @param <T>
     * @return
     */
    public <T> List<T> getItems(@IdRes int tagId) {
        List<?> original = itemsById.get(tagId);
        if (original == null) {
            // Always return a list so clients can re-use this framework without needing to check null
            return Collections.emptyList();
        }

        // Return copy, so client can modify add/remove as desired without affecting global list of listeners
        List<T> listeners = new ArrayList<T>((List<T>) original);

        // Sorting applies to the returned copy only, so the stored list keeps insertion order.
        ItemComparator comparator = comparatorsById.get(tagId);
        if (comparator != null) {
            Collections.sort(listeners, comparator);
        }

        return listeners;
    }

    /**
     * Remove an item from the list stored under the tag id
     *
     * @param tagId the key of the list
     * @param item  the item checked against the class
     * @param <T>   Class of the listener
     */
    public <T> void removeItem(@IdRes int tagId,Object item, Class clazz) {
        List<T> items = (List<T>) itemsById.get(tagId);
        if (items == null) {
            //nothing to do
            return;
        }

        // At most one entry is removed per call.
        Iterator<T> iterator = items.listIterator();
        while(iterator.hasNext()){
            T current = iterator.next();
            if(clazz.isInstance(item) && item.equals(current)){
                iterator.remove();
                break;
            }
        }

        //clear the key and put the list back only if it still has items.
        removeAllItems(tagId);
        // An emptied list leaves the id absent, so getItems then returns an empty list.
        if(items.size()>0) {
            itemsById.put(tagId, items);
        }
    }
}
