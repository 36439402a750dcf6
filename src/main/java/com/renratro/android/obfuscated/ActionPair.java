/*
 * Holds an ActionCallback together with the IterableActionSource it is tied to, as two final
 * non-null fields set once by the constructor.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

import com.iterable.iterableapi.IterableActionSource;

public class ActionPair {

    @NonNull
    public final ActionCallback action;
    @NonNull
    public final IterableActionSource actionSource;

    public ActionPair(@NonNull ActionCallback action, @NonNull IterableActionSource actionSource) {
        this.action = action;
        this.actionSource = actionSource;
    }
}
