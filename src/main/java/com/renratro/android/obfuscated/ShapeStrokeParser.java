/*
 * Reads one gradient stroke object from Lottie JSON into a GradientStroke. The reader must already
 * be inside the object, since this method neither begins nor ends it. Each property name is
 * matched by its index in PROPERTY_NAMES, and unknown names are skipped together with their
 * values. Nested option sets handle the gradient object and the dash array. Keyframed values go
 * through KeyframeParsers with the same layer context.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.model.content.GradientStroke;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeStrokeParser {

    /**
     * Order matters: selectName returns the index of the matched name and the switch cases follow
     * it, e.g. lc is 7 and d is 11.
     */
    public static final JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of(
            "nm", "g", "o", "t", "s", "e", "w", "lc", "lj", "ml", "hd", "d");
    public static final JsonReader.Options KEYFRAME_NAMES = JsonReader.Options.of(
            "p", "k");
    public static final JsonReader.Options NAME_VALUE_NAMES = JsonReader.Options.of("n", "v");
    
    public static GradientStroke parseStroke(
            JsonReader reader, KeyframeContext layer) throws IOException {
        List<FloatKeyframes> lineDashPatterns = new ArrayList<>();
        String name = null;
        FloatKeyframes width = null;
        GradientType gradientType = null;
        GradientColorKeyframes gradientColor = null;
        ShapeStroke.LineCapType capType = null;
        ShapeStroke.LineJoinType joinType = null;
        IntegerKeyframes opacity = null;
        PointKeyframes startPoint = null;
        PointKeyframes endPoint = null;
        FloatKeyframes offset = null;
        boolean hidden = false;
        float miterLimit = 0;
        while (reader.hasNext()) {
            switch (reader.selectName(PROPERTY_NAMES)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    reader.beginObject();
                    // Stays -1 if k comes before p or p is missing, and that value is what
                    // parseGradientColor receives, so p must precede k to take effect.
                    int p = -1;
                    while (reader.hasNext()) {
                        switch (reader.selectName(KEYFRAME_NAMES)) {
                            case 0:
                                p = reader.nextInt();
                                break;
                            case 1:
                                gradientColor = KeyframeParsers.parseGradientColor(reader, layer, p);
                                break;
                            default:
                                reader.skipName();
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case 2:
                    opacity = KeyframeParsers.parseInteger(reader, layer);
                    break;
                case 3:
                    // Only 1 gives linear; any other number, including 0, gives radial.
                    gradientType = reader.nextInt() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:
                    startPoint = KeyframeParsers.parsePoint(reader, layer);
                    break;
                case 5:
                    endPoint = KeyframeParsers.parsePoint(reader, layer);
                    break;
                case 6:
                    width = KeyframeParsers.parseFloat(reader, layer);
                    break;
                case 7:
                    // JSON values are 1-based, so 1 selects the first constant; 0 or a value past
                    // the enum's size throws ArrayIndexOutOfBoundsException.
                    capType = ShapeStroke.LineCapType.values()[reader.nextInt() - 1];
                    break;
                case 8:
                    // Same 1-based mapping and failure as the cap type.
                    joinType = ShapeStroke.LineJoinType.values()[reader.nextInt() - 1];
                    break;
                case 9:
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 10:
                    hidden = reader.nextBoolean();
                    break;
                case 11:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each dash entry is an object with a name n and a value v; if n is
                        // absent, n.equals below throws NullPointerException.
                        String n = null;
                        FloatKeyframes val = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.selectName(NAME_VALUE_NAMES)) {
                                case 0:
                                    n = reader.nextString();
                                    break;
                                case 1:
                                    val = KeyframeParsers.parseFloat(reader, layer);
                                    break;
                                default:
                                    reader.skipName();
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // An o entry sets the offset; d and g entries are appended in array order
                        // and mark the layer as having a dash pattern; any other name is dropped.
                        if (n.equals("o")) {
                            offset = val;
                        } else if (n.equals("d") || n.equals("g")) {
                            layer.setHasDashPattern(true);
                            lineDashPatterns.add(val);
                        }
                    }
                    reader.endArray();
                    // Duplicates a lone value so the list holds either zero or at least two
                    // entries, e.g. [w] becomes [w, w].
                    if (lineDashPatterns.size() == 1) {
                        lineDashPatterns.add(lineDashPatterns.get(0));
                    }
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
    
        // A missing opacity becomes one constant keyframe of 100, so GradientStroke never gets a
        // null opacity; other missing fields stay null, with miterLimit 0 and hidden false.
        if (opacity == null) {
            opacity = new IntegerKeyframes(Collections.singletonList(new Keyframe<>(100)));
        }
    
        return new GradientStroke(name, gradientType, gradientColor, opacity, startPoint, endPoint, width, capType, joinType, miterLimit, lineDashPatterns, offset,
                hidden);
    }
}
