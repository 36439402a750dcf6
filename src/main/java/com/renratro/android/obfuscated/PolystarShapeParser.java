package com.renratro.android.obfuscated;

import android.graphics.PointF;

import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class PolystarShapeParser {
    /**
     * Switch case numbers are indexes into this list, so reordering or inserting a name shifts
     * every case below.
     */
    public static final JsonReader.Options PROPERTY_NAMES = JsonReader.Options.of("nm", "sy", "pt", "p", "r", "or", "os", "ir", "is", "hd", "d");

    /**
     * Reads one polystar object from the reader's current position. Keys may come in any order,
     * and a repeated key keeps its last value.
     */
    public static PolystarShape parsePolystar(JsonReader jsonReader, KeyframeContext keyframeContext, int i) throws IOException {
        String str = null;
        PolystarShape.Type type = null;
        AnimatableFloatValue animatableFloatValue = null;
        AnimatableFloatValue animatableFloatValue2 = null;
        AnimatableValue<PointF, PointF> animatableValue = null;
        AnimatableFloatValue animatableFloatValue3 = null;
        AnimatableFloatValue animatableFloatValue4 = null;
        AnimatableFloatValue animatableFloatValue5 = null;
        AnimatableFloatValue animatableFloatValue6 = null;
        boolean z = false;
        // Direction starts as reversed only when the caller passes 3; a "d" key in the JSON
        // replaces that default.
        boolean z2 = i == 3;
        while (jsonReader.h()) {
            switch (jsonReader.A(PROPERTY_NAMES)) {
                case 0:
                    str = jsonReader.q();
                    break;
                case 1:
                    type = PolystarShape.Type.forValue(jsonReader.l());
                    break;
                case 2:
                    animatableFloatValue = KeyframeParsers.parseScalarData(jsonReader, keyframeContext, false);
                    break;
                case 3:
                    animatableValue = PointValueParser.parsePoint(jsonReader, keyframeContext);
                    break;
                case 4:
                    animatableFloatValue2 = KeyframeParsers.parseScalarData(jsonReader, keyframeContext, false);
                    break;
                case 5:
                    animatableFloatValue4 = KeyframeParsers.parseColorData(jsonReader, keyframeContext);
                    break;
                case 6:
                    animatableFloatValue6 = KeyframeParsers.parseScalarData(jsonReader, keyframeContext, false);
                    break;
                case 7:
                    animatableFloatValue3 = KeyframeParsers.parseColorData(jsonReader, keyframeContext);
                    break;
                case 8:
                    animatableFloatValue5 = KeyframeParsers.parseScalarData(jsonReader, keyframeContext, false);
                    break;
                case 9:
                    z = jsonReader.i();
                    break;
                case 10:
                    z2 = jsonReader.l() == 3;
                    break;
                // Keys outside PROPERTY_NAMES end up here and are stored nowhere.
                default:
                    jsonReader.C();
                    jsonReader.D();
                    break;
            }
        }
        // Any key missing from the object leaves its argument null; the "hd" flag defaults to
        // false.
        return new PolystarShape(str, type, animatableFloatValue, animatableValue, animatableFloatValue2, animatableFloatValue3, animatableFloatValue4, animatableFloatValue5, animatableFloatValue6, z, z2);
    }
}
