/*
 * Callback with one method, onRetry, which receives the HttpRetry involved.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.lib.common.http.retry.HttpRetry;

public interface RetryListener {

    void onRetry(HttpRetry retry);
}
