/*
 * Reads a Lottie merge-paths shape from JSON, taking its name, merge mode and hidden flag and
 * skipping every other key.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.model.content.MergePaths;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class MergePathsParser {
  /**
   * The option order fixes the indices selectName returns: nm is 0, mm is 1, hd is 2.
   */
  public static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "mm", "hd");

  public static MergePaths parse(JsonReader reader) throws IOException {
    String name = null;
    MergePaths.MergePathsMode mode = null;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          mode = MergePaths.MergePathsMode.forId(reader.nextInt());
          break;
        case 2:
          hidden = reader.nextBoolean();
          break;
        // Unmatched names are skipped together with their values, so extra keys don't stop the
        // loop.
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    // Missing keys leave name and mode null and hidden false.
    return new MergePaths(name, mode, hidden);
  }
}
