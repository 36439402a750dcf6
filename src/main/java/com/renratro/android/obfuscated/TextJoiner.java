/*
 * Joins character sequences with a delimiter, taken from either an iterable or an array, and
 * presizes the StringBuilder before appending.
 */
package com.renratro.android.obfuscated;

import java.util.Iterator;

public final class TextJoiner {
    public static String join(Iterable<? extends CharSequence> texts, String delimiter) {
        int delimiterLength = delimiter.length();
        Iterator<? extends CharSequence> iterator = texts.iterator();
        // Initial capacity is estimated from the first element only.
        int totalLength = 0;
        if (iterator.hasNext()) {
            totalLength = iterator.next().length() + delimiterLength;
        }

        StringBuilder builder = new StringBuilder(totalLength);
        // A second iterator is taken, so the iterable must be able to iterate again. Empty input
        // yields an empty string. Example: a and bc with a comma give a,bc.
        Iterator<? extends CharSequence> iter = texts.iterator();
        if (iter.hasNext()) {
            builder.append(iter.next());
            while (iter.hasNext()) {
                builder.append(delimiter);
                builder.append(iter.next());
            }
        }
        return builder.toString();
    }

    public static <T extends CharSequence> String joinArray(T[] texts, String delimiter) {
        int delimiterLength = delimiter.length();
        int totalLength = 0;
        // Capacity counts one delimiter per element, and a null element or delimiter throws
        // NullPointerException here. For a and bc with a comma, capacity is 5 and the result is
        // a,bc.
        for (T t : texts) {
            totalLength += t.length() + delimiterLength;
        }
        StringBuilder sb = new StringBuilder(totalLength);
        boolean first = true;
        for (T t : texts) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(t);
        }
        return sb.toString();
    }
}
