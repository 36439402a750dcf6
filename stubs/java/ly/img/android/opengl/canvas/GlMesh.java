// GL renderer stand-in (no GL under Robolectric): the GL mesh a brush stroke is drawn
// with. No vertex buffer exists; loading the mesh (j), binding (g), drawing (f) and unbinding (e)
// do nothing.
package ly.img.android.opengl.canvas;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MeshBuilder;

public class GlMesh {

    public void j(@NonNull MeshBuilder mesh) {
    }

    public void g(@NonNull GlProgram program) {
    }

    public void f() {
    }

    public void e() {
    }
}
