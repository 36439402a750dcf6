/*
 * Reads one JSON number with the Lottie reader and multiplies it by scale; for example, 2.5 at
 * scale 2 gives 5.0. instance is a shared singleton.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class FloatValueParser implements KeyframeValueParser<Float> {
  public static final FloatValueParser instance = new FloatValueParser();

  @Override public Float parse(JsonReader reader, float scale) throws IOException {
    return JsonValueUtils.readFloat(reader) * scale;
  }
}
