package com.renratro.android.obfuscated;

public final class BoolResources {
    /**
     * Whether REST calls may use the HTTP cache (HttpExecutor's useCaches).
     */
    public static final int HTTP_EXECUTOR_OPTION = R.bool.http_use_caches;

    private BoolResources() {
    }
}
