/*
 * Reads a keyframed point animation from JSON into a KeyframePath, first checking whether the next
 * token opens an object and passing that flag, the scale factor and PointFParser.INSTANCE to
 * KeyframesReader.
 */
package com.renratro.android.obfuscated;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class AnimationParser
{
    public static KeyframePath parseAnimation(JsonReader jsonReader, KeyframeContext keyframeContext) throws IOException
    {
        // Peeking does not consume the token, so KeyframesReader still starts at the same
        // position.
        boolean isDict = jsonReader.peek() == JsonReader.Token.BEGIN_OBJECT;

        Keyframe animation = KeyframesReader
                .read(jsonReader, keyframeContext, BezierPathUtils.scaleFactor(), PointFParser.INSTANCE, isDict, false);
        return new KeyframePath(keyframeContext, animation);
    }
}
