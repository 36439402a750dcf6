package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

public class RetryServiceUtils {

    /*
     * Jitters a given duration by a random factor between (1 - jitter) and (1 + jitter).
     * A jitter of 0.5 would be +/- 50% of the duration.
     */
    public static long jitterDuration(long duration, double jitter) {
        SecureRandom secureRandom = new SecureRandom();
        // random factor between 1 - jitter and 1 + jitter
        double jitterAmount = secureRandom.nextDouble() * ((jitter + 1.0) - (1.0 - jitter)) + (1.0 - jitter);
        // Example: duration 1000 ms and jitter 0.5 give a factor in [0.5, 1.5), so 500 to 1499 ms
        // after truncation. Jitter 0 leaves the duration unchanged; jitter above 1 can give a
        // negative result.
        return (long) (duration * jitterAmount);
    }

    public static void startHttpRetryService(Context context) {
        // The service class is resolved by its registered name on every call.
        Class<?> retryServiceClass = ClassRegistry.getInstance().getRequiredClass("HttpRetryService");
        Intent retryService = new Intent(context, retryServiceClass);
        context.startService(retryService);
    }

    public static void stopHttpRetryService(Context context) {
        Class<?> retryServiceClass = ClassRegistry.getInstance().getRequiredClass("HttpRetryService");
        Intent intent = new Intent(context, retryServiceClass);
        IntentInterceptor.intercept(context, intent, -1173257291);
        context.stopService(intent);
    }

}
