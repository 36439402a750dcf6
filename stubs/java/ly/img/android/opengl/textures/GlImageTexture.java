// GL renderer stand-in (no GL under Robolectric): a texture holding a bitmap. Nothing is uploaded:
// J(bitmap) only keeps the bitmap's size.
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class GlImageTexture extends d {

    public void J(@NonNull Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }
}
