/*
 * Reads effect data from a Lottie JsonReader into at most one Effect. parseEffects scans the
 * current level for the "ef" entry and runs parseEffect on each element under it, keeping the last
 * non-null result; other names go through C then D. parseEffect records the "ty" integer and
 * builds an Effect from KeyframeParsers.parseColorData for a "v" entry only when that type is 0,
 * skipping the value otherwise.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.Nullable;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class EffectParser {

    public static final JsonReader.a EFFECTS_NAMES      = JsonReader.a.a("ef");
    public static final JsonReader.a TYPE_VERSION_NAMES = JsonReader.a.a("ty", "v");

    @Nullable
    public static Effect parseEffects(JsonReader reader, KeyframeContext KeyframeContext) throws IOException {
        // Stays null when there is no "ef" entry or no element yields an Effect; a later non-null
        // result replaces an earlier one.
        Effect effect = null;
        while (reader.h()) {
            switch (reader.A(EFFECTS_NAMES)) {
                case 0:
                    reader.b();

                    while (reader.h()) {
                        Effect parsedEffect = parseEffect(reader, KeyframeContext);
                        if (parsedEffect != null) {
                            effect = parsedEffect;
                        }
                    }
                    reader.e();
                    break;
                default:
                    reader.C();
                    reader.D();
            }
        }
        return effect;
    }

    @Nullable
    public static Effect parseEffect(JsonReader reader, KeyframeContext KeyframeContext) throws IOException {
        reader.c();
        // -1 means no "ty" has been seen yet, so a "v" that comes before "ty" in the input is
        // skipped rather than parsed.
        int type = -1;
        Effect effect = null;
        while (reader.h()) {
            switch (reader.A(TYPE_VERSION_NAMES)) {
                case 0:
                    type = reader.l();
                    break;
                case 1:
                    // Only effects of type 0 carry color data
                    if (type != 0) {
                        reader.D();
                    } else {
                        effect = new Effect(KeyframeParsers.parseColorData(reader, KeyframeContext));
                    }
                    break;
                default:
                    reader.C();
                    reader.D();
            }
        }
        reader.g();
        return effect;
    }
}
