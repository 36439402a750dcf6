/*
 * Reads one value of type V from a JsonReader, given a float scale.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public interface KeyframeValueParser<V> {
    V parse(JsonReader reader, float scale) throws IOException;
}
