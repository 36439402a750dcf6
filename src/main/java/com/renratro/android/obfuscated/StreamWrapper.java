/*
 * Makes a BaseStream wrapper Closeable by closing whatever unwrap returns, so try-with-resources
 * works on it.
 */
package com.renratro.android.obfuscated;

import java.io.Closeable;
import java.util.stream.BaseStream;

public interface StreamWrapper<T, S extends StreamWrapper<T, S, B>, B extends BaseStream<T, B>> extends Closeable {
    B unwrap();

    @Override
    default void close() {
        unwrap().close();
    }
}
