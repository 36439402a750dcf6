package com.renratro.android.obfuscated;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the declared methods of a class into a consistent order.
 */
public class MethodSorter {

    /**
     * Methods are ordered by name, and toString breaks ties between overloads, so the order is
     * complete.
     */
    public static final Comparator<Method> nameComparator = new Comparator<Method>() {
        @Override
            public int compare(Method m1, Method m2) {
            String name1 = m1.getName();
            String name2 = m2.getName();
            int nameComp = name1.compareTo(name2);
            if (nameComp != 0) {
                return nameComp;
            } else {
                return m1.toString().compareTo(m2.toString());
            }
        }
    };

    /**
     * The order is repeatable across runs but not alphabetical. For example, "a" hashes to 97 and
     * "b" to 98.
     */
    public static final Comparator<Method> hashComparator = new Comparator<Method>() {
        @Override
            public int compare(Method m1, Method m2) {
            // Sort by hashCode if the names are not the same, by name if the
            // names are the same.
            int hash1 = m1.getName().hashCode();
            int hash2 = m2.getName().hashCode();
            if (hash1 != hash2) {
                // Compares instead of subtracting, because hash1 - hash2 can overflow. For
                // example, Integer.MIN_VALUE - 1 wraps around to a positive value.
                return (hash1 < hash2) ? -1 : 1;
            } else {
                int hashComp = nameComparator.compare(m1, m2);
                return hashComp;
            }
        }
    };

    /**
     * getDeclaredMethods returns methods in no guaranteed order. When the comparator is null, the
     * array is returned unsorted.
     */
    public static Method[] getSortedMethods(Class<?> c) {
      IgnoreAnnotation an = c.getAnnotation(IgnoreAnnotation.class);
        Comparator<Method> comp = getComparator(an);
        Method methods[] = c.getDeclaredMethods();
        if (comp != null) {
            Arrays.sort(methods, comp);
        }
        return methods;
    }

    /** Returns the comparator named by the annotation, or the hash-based
     *  comparator if the annotation is null.
     *
     * @param an the annotation of the sorted class, may be null
     * @return  the comparator to sort the methods with
     */
    public static Comparator<Method> getComparator(IgnoreAnnotation an) {
        if (an == null) {
            return hashComparator;
        } else {
            // Whatever the annotation yields is used as is, and a null result leaves the methods
            // unsorted.
            return an.value().getComparator();
        }
    }

}
