// GL renderer stand-in (no GL under Robolectric): the vertex shader as RadialBlurProgram and
// ToneAdjustProgram name it; it is the VertexShader.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public class VertexShaderSource extends VertexShader {

    public VertexShaderSource(@NonNull String source) {
        super(source);
    }
}
