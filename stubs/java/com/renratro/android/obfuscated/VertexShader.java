// GL renderer stand-in (no GL under Robolectric): the vertex shader of a GL program. It keeps its
// GLSL source; nothing compiles it.
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public class VertexShader {

    @NonNull
    public final String source;

    public VertexShader(@NonNull String source) {
        this.source = source;
    }
}
