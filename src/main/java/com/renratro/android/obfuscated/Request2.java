/*
 * Declares operations to begin, pause and clear a request and to query its running, completion,
 * cancellation, resource and equivalence state.
 */
package com.renratro.android.obfuscated;

public interface Request2 {
    void begin();

    void clear();

    boolean isCancelled();

    boolean isComplete();

    boolean isEquivalentTo(Request2 other);

    boolean isResourceSet();

    boolean isRunning();

    void pause();
}
