/*
 * Passes the codec to BaseLayer and adds no behaviour of its own.
 */
package com.renratro.android.obfuscated;

public class SimpleLayer extends BaseLayer {
    public SimpleLayer(Codec codec) {
        super(codec);
    }
}
