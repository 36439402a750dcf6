package com.renratro.android.obfuscated;

public final class BoolResources {
    /**
     * Whether REST calls may use the HTTP cache (HttpExecutor's useCaches).
     */
    public static final int HTTP_EXECUTOR_OPTION = R.bool.http_use_caches;
    /**
     * Whether CertificatePinner checks server keys against the assets pk/*.
     */
    public static final int enableCertificatePinning = R.bool.enable_certificate_pinning;

    private BoolResources() {
    }
}
