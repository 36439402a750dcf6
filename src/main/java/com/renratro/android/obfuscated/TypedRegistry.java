/*
 * Keeps, for each string type, a set of registered classes and a list of instances built from
 * them, creating instances only when the type is read. getSortedInstances first runs
 * instantiatePending, which builds each pending class through ClassInstantiator, appends it to the
 * type's list and clears the pending set, then returns a copy sorted by the type's comparator when
 * one is present. A class registered twice before a read yields one instance; registering it again
 * after a read adds another.
 */
package com.renratro.android.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypedRegistry {

    public static TypedRegistry instance;

    public final Map<String, List<?>> values = new HashMap<>();
    public final Map<String, Set<Class<?>>> pendingClasses = new HashMap<>();
    public final Map<String, InstanceComparator> comparators = new HashMap<>();

    public static synchronized TypedRegistry getInstance() {
        if (instance == null) {
            instance = new TypedRegistry();
        }
        return instance;
    }

    public synchronized void registerClass(String type, Class<?> clazz) {
        Set<Class<?>> typeClasses = pendingClasses.get(type);
        if (typeClasses == null) {
            typeClasses = new HashSet<>(1);
            pendingClasses.put(type, typeClasses);
        }
        typeClasses.add(clazz);
    }

    public synchronized <T> List<T> getSortedInstances(String type) {
        instantiatePending(type);

        List<?> instances = values.get(type);
        if (instances == null) {
            return Collections.emptyList();
        }

        // Callers get a copy, so sorting or editing it never touches the stored list; without a
        // comparator, order within each instantiated batch follows HashSet iteration and is not
        // defined.
        List<T> copy = new ArrayList<>((List<T>) instances);
        InstanceComparator comparator = comparators.get(type);
        if (comparator != null) {
            Collections.sort(copy, comparator);
        }

        return copy;
    }

    // Instantiates the classes registered for the type and moves them into its instance list
    public final synchronized <T> void instantiatePending(String type) {
        Set<Class<?>> typeClasses = pendingClasses.get(type);
        if (typeClasses == null) {
            return;
        }

        List<T> instances = (List<T>) values.get(type);
        if (instances == null) {
            instances = new ArrayList<>(typeClasses.size());
            values.put(type, instances);
        }

        for (Class<?> pendingClass : typeClasses) {
            instances.add((T) ClassInstantiator.newInstance(pendingClass));
        }

        pendingClasses.remove(type);
    }
}
