package com.renratro.android.obfuscated;

import java.io.IOException;

/**
 * Works like java.util.function.Function, except that apply may throw IOException.
 */
@FunctionalInterface
public interface IoFunction<T, R> {

    /**
     * Applies this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     */
    R apply(T t) throws IOException;
}
