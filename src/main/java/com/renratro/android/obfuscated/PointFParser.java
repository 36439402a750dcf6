/*
 * A shared stateless parser that reads a point from the JSON reader, applying the given scale, by
 * delegating to PointFParsers.readPoint.
 */
package com.renratro.android.obfuscated;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class PointFParser implements KeyframeValueParser<PointF> {
  public static final PointFParser INSTANCE = new PointFParser();

  @Override
  public PointF parse(JsonReader reader, float scale) throws IOException {
    return PointFParsers.readPoint(reader, scale);
  }
}
