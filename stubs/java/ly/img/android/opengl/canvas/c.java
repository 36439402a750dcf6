// GL renderer stand-in (no GL under Robolectric): a fragment shader of a GL program. It keeps its
// GLSL source; nothing compiles it.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

public class c {

    @NonNull
    public final String source;

    public c(@NonNull String source) {
        this.source = source;
    }
}
