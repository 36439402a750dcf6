// GL renderer stand-in (no GL under Robolectric): a texture uploaded from a bitmap (the
// sticker mask, the crop layer texture). Nothing is uploaded: J/L keep only the bitmap's size.
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class GlBitmapTexture extends d {

    public static final Factory a = new Factory();

    public void J(@NonNull Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void L(@NonNull Bitmap bitmap) {
        J(bitmap);
    }

    public static final class Factory {
        @NonNull
        public GlBitmapTexture a() {
            return new GlBitmapTexture();
        }
    }
}
