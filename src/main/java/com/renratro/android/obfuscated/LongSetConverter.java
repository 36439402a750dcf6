/*
 * Converts a set of longs to and from a comma-terminated string: {1,2,3} serializes to "1,2,3," in
 * the set's iteration order, and parsing splits on commas, skipping pieces that are not numbers.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * To serialize and deserialize Long set to String like: 1,2,3,
 *
 */
public class LongSetConverter implements Converter<Set<Long>> {

    @Override
    @NonNull
    public Set<Long> deserialize(Context context, Object object) {

        Set<Long> result = new HashSet<>();
        String str = (String) object;

        // Null or empty input yields an empty mutable set, never null.
        if (str == null || str.isEmpty()) {
            return result;
        }

        // split drops the trailing empty piece, so "1,2," gives ["1","2"].
        String[] values = str.split(",");
        for (String value : values) {
            try {
                result.add(Long.valueOf(value));
            } catch (NumberFormatException e) {
                // entries that are not numbers are skipped
            }
        }

        return result;

    }

    @Override
    public Object serialize(Context context, Set<Long> object) {
        // A null set gives null, while an empty set gives the empty string.
        if(object == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Long num : object) {
            sb.append(num);
            sb.append(",");
        }
        return sb.toString();
    }
}
