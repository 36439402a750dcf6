/*
 * Reads one JSON object from a Lottie JsonReader into a Font. selectName returns a key's index in
 * FONT_FIELD_NAMES, so the case numbers must keep the order of the names passed to of(...). Absent
 * keys leave family, name and style null and ascent 0; unknown keys are skipped together with
 * their values.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class FontParser {
  public static final JsonReader.Options FONT_FIELD_NAMES = JsonReader.Options.of("fFamily", "fName", "fStyle", "ascent");

  public static Font parse(JsonReader reader) throws IOException {
    String family = null;
    String name = null;
    String style = null;
    float ascent = 0f;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.selectName(FONT_FIELD_NAMES)) {
        case 0:
          family = reader.nextString();
          break;
        case 1:
          name = reader.nextString();
          break;
        case 2:
          style = reader.nextString();
          break;
        case 3:
          ascent = (float) reader.nextDouble();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    return new Font(family, name, style, ascent);
  }
}
