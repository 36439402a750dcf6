/*
 * A three-argument function interface whose apply may throw IOException, usable as a lambda
 * target.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingTriFunction<T, U, V, R> {
  R apply(T t, U u, V v) throws IOException;
}
