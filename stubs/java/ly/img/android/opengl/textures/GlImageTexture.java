// GL renderer stand-in (no GL under Robolectric): a texture holding a bitmap. Nothing is uploaded:
// J(bitmap) does nothing.
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class GlImageTexture extends d {

    public void J(@NonNull Bitmap bitmap) {
    }
}
