package com.renratro.android.obfuscated;

public final class ProcessorInfo {
    
    /**
     * Returns the number of available processors.
     *
     * @return cpu count.
     */
    public static int getCpuCount() {
        // Always at least 1, and may change while the process runs, so a cached value can go
        // stale.
        return Runtime.getRuntime().availableProcessors();
    }
}
