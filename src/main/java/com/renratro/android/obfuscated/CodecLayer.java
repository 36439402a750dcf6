package com.renratro.android.obfuscated;

/**
 * Adds nothing to BaseLayer; it only hands the codec to the superclass.
 */
public class CodecLayer extends BaseLayer {
    public CodecLayer(Codec codec) {
        super(codec);
    }
}
