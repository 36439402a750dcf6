/*
 * Parses Lottie JsonReader keyframe lists into typed animatable values. Each method ends in
 * KeyframeListParser.parse, varying only the value parser, the scale (1 or BezierPathUtils.e())
 * and the last boolean, which only parseMaskData sets to true.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.List;

public class KeyframeParsers {

    /**
     * The argument order differs: scale comes before context here but after it in
     * KeyframeListParser.parse.
     */
    public static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, float scale, KeyframeContext context, KeyframeValueParser<T> valueParser) throws IOException {
        return KeyframeListParser.parse(reader, context, scale, valueParser, false);
    }

    /**
     * Fixes the scale at 1.
     */
    public static <T> List<Keyframe<T>> parseKeyframesDefault(JsonReader reader, KeyframeContext context, KeyframeValueParser<T> valueParser) throws IOException {
        return KeyframeListParser.parse(reader, context, 1f, valueParser, false);
    }

    /**
     * Reads keyframes through ColorParser into an AnimatableColorValue, unscaled.
     */
    public static AnimatableColorValue parseShapeData(JsonReader reader, KeyframeContext context) throws IOException {
        return new AnimatableColorValue(parseKeyframesDefault(reader, context, ColorParser.INSTANCE));
    }

    public static AnimatableDocumentValue parseDocumentData(JsonReader reader, KeyframeContext context) throws IOException {
        return new AnimatableDocumentValue(parseKeyframesDefault(reader, context, DocumentDataParser.INSTANCE));
    }

    /**
     * Same as parseScalarData with isDp true, so the scale is BezierPathUtils.e().
     */
    public static AnimatableFloatValue parseColorData(JsonReader reader, KeyframeContext context) throws IOException {
        return parseScalarData(reader, context, true);
    }

    /**
     * isDp picks the scale: BezierPathUtils.e() if true, 1 if false.
     */
    public static AnimatableFloatValue parseScalarData(JsonReader reader, KeyframeContext context, boolean isDp) throws IOException {
        return new AnimatableFloatValue(parseKeyframes(reader, isDp ? BezierPathUtils.e() : 1f, context,
            FloatValueParser.instance));
    }

    /**
     * Each call builds a new StepValueParser for the given step instead of using a static
     * instance.
     */
    public static AnimatableStepValue parseIntData(JsonReader reader, KeyframeContext context, int step) throws IOException {
        return new AnimatableStepValue(parseKeyframesDefault(reader, context, new StepValueParser(step)));
    }

    public static AnimatableIntegerValue parseGradientData(JsonReader reader, KeyframeContext context) throws IOException {
        return new AnimatableIntegerValue(parseKeyframesDefault(reader, context, IntegerValueParser.INSTANCE));
    }

    /**
     * Scales by BezierPathUtils.e() and passes true where every other method passes false.
     */
    public static AnimatableMaskValue parseMaskData(JsonReader reader, KeyframeContext context) throws IOException {
        return new AnimatableMaskValue(KeyframeListParser.parse(reader, context, BezierPathUtils.e(), MaskValueParser.INSTANCE, true));
    }

    /**
     * Reads keyframes through VectorValueParser into an AnimatableScaleValue, unscaled.
     */
    public static AnimatableScaleValue parseVectorData(JsonReader reader,
                                                       KeyframeContext context) throws IOException {
        return new AnimatableScaleValue(parseKeyframesDefault(reader, context, VectorValueParser.INSTANCE));
    }

    /**
     * Scales by BezierPathUtils.e() and returns a PathKeyframeAnimation built straight from the
     * keyframes, not an animatable value wrapper.
     */
    public static PathKeyframeAnimation parsePathData(JsonReader reader,
                                                      KeyframeContext context) throws IOException {
        return new PathKeyframeAnimation(parseKeyframes(reader, BezierPathUtils.e(), context, PathValueParser.INSTANCE));
    }
}
