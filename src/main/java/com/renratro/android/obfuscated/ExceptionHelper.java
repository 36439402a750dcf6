package com.renratro.android.obfuscated;

import java.util.concurrent.ExecutionException;

/**
 * Gets at the failure behind wrapper exceptions for reporting.
 */
public final class ExceptionHelper {

    /**
     * Follows the causes of ExecutionException and of exceptions wrapping another one with no
     * message of their own, and returns the innermost.
     */
    public static Throwable unwrap(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null && current.getCause() != current
                && (current instanceof ExecutionException || current.getMessage() == null
                || current.getMessage().equals(current.getCause().toString()))) {
            current = current.getCause();
        }
        return current;
    }
}
