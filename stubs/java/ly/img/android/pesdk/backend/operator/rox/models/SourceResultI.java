// GL renderer stand-in (no GL under Robolectric): what an operation gets back when it asks the
// previous one for its source: the source texture (s) or bitmap (A), its type (e) and whether it
// is complete (d). No operation renders, so none is ever made.
package ly.img.android.pesdk.backend.operator.rox.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import ly.img.android.opengl.textures.d;

public interface SourceResultI {

    enum Type {
        None
    }

    @NonNull
    d s();

    @NonNull
    Bitmap A();

    @NonNull
    Type e();

    boolean d();

    void recycle();
}
