package com.renratro.android.obfuscated;

/**
 * Single-method callback that receives a result of type T.
 */
public interface ResultCallback<T> {

    /**
     * Callback method with the result.
     */
    void onResult(T result);
}
