package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * A two-argument function that may throw {@link IOException}.
 */
@FunctionalInterface
public interface ThrowingBiFunction<T, U, R> {
    /**
     * Implementations may throw IOException, which callers must handle or propagate.
     */
    R apply(T t, U u) throws IOException;
}
