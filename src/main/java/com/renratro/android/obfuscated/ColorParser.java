/*
 * Reads a color from three or four JSON numbers, optionally wrapped in an array, and returns it as
 * a packed ARGB int.
 */
package com.renratro.android.obfuscated;

import android.graphics.Color;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class ColorParser implements ValueParser<Integer> {
  public static final ColorParser INSTANCE = new ColorParser();

  @Override public Integer parse(JsonReader reader, float scale) throws IOException {
    boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
    if (isArray) {
      reader.beginArray();
    }

    double r = reader.nextDouble();
    double g = reader.nextDouble();
    double b = reader.nextDouble();
    double a = 1;
    if (reader.peek() == JsonReader.Token.NUMBER) {
      a = reader.nextDouble();
    }

    if (isArray) {
      reader.endArray();
    }

    // Channels that are all at most 1 are read as fractions and scaled: [1, 0.5, 0] becomes 255,
    // 127, 0 after the int casts, and the default alpha of 1 becomes 255.
    if (r <= 1 && g <= 1 && b <= 1) {
      r *= 255;
      g *= 255;
      b *= 255;
      if (a <= 1) {
        a *= 255;
      }
    }

    return Color.argb((int) a, (int) r, (int) g, (int) b);
  }
}
