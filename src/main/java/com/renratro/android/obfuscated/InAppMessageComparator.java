/*
 * Orders Iterable in-app messages and narrows Comparator so that both arguments are marked
 * non-null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.iterable.iterableapi.IterableInAppMessage;

import java.util.Comparator;

public interface InAppMessageComparator extends Comparator<IterableInAppMessage> {
    int compare(@NonNull IterableInAppMessage first, @NonNull IterableInAppMessage second);
}
