/*
 * Reads one shape-layer object from Lottie's moshi JsonReader by looping over the remaining names,
 * matching each against FIELD_NAMES by position, and building a ShapeLayer from the collected
 * name, index, path data and hidden flag. Absent keys leave a null name, index 0, a null shape and
 * hidden false. Names not in the list are handed to the reader's D method. The caller opens and
 * closes the enclosing object, since the loop only consumes its members.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class ShapeLayerParser {
    /**
     * selectName returns the position in this list, so the switch cases 0 to 3 depend on this
     * exact order.
     */
    public static JsonReader.Options FIELD_NAMES = JsonReader.Options.of("nm", "ind", "ks", "hd");

    public static ShapeLayer parse(JsonReader animatorJson, KeyframeContext requestContext) throws IOException {
        int index = 0;
        String name = null;
        boolean hidden = false;
        PathKeyframeAnimation shape = null;
        // hasNext turns false at the end of the current object without consuming it, which leaves
        // closing the object to the caller.
        while (animatorJson.hasNext()) {
            switch (animatorJson.selectName(FIELD_NAMES)) {
                case 0:
                    name = animatorJson.nextString();
                    break;
                case 1:
                    index = animatorJson.nextInt();
                    break;
                case 2:
                    shape = KeyframeParsers.parsePathData(animatorJson, requestContext);
                    break;
                case 3:
                    hidden = animatorJson.nextBoolean();
                    break;
                default:
                    animatorJson.D();
                    break;
            }
        }
        return new ShapeLayer(name, index, shape, hidden);
    }
}
