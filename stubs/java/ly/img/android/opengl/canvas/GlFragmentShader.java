// GL renderer stand-in (no GL under Robolectric): a fragment shader of a GL program. It keeps its
// GLSL source; nothing compiles it.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

public class GlFragmentShader {

    @NonNull
    public final String source;

    public GlFragmentShader(@NonNull String source) {
        this.source = source;
    }
}
