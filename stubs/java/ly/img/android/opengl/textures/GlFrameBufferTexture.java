// GL renderer stand-in (no GL under Robolectric): a texture with a frame buffer to render into.
// Nothing is allocated or drawn: sizing (O), binding as render target (l0, m0), unbinding (n0),
// copying (P, S) do nothing, and reading pixels back (W, Y) gives no bitmap (null).
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.MultiRect;

public class GlFrameBufferTexture extends d {

    public static final Factory D = new Factory();

    public GlFrameBufferTexture() {
    }

    public GlFrameBufferTexture(int width, int height) {
    }

    /**
     * Sets the size of the texture.
     */
    public void O(int width, int height) {
    }

    /**
     * Starts rendering into the texture, cleared when clear is set.
     */
    public void l0(boolean clear, int clearColor) {
    }

    public void m0(boolean clear) {
    }

    public void m0() {
    }

    /**
     * Ends rendering into the texture.
     */
    public void n0() {
    }

    /**
     * Copies the other texture into this one.
     */
    public void P(@NonNull GlFrameBufferTexture other) {
    }

    /**
     * Draws the region of the source texture into this one at the given size.
     */
    public void S(@NonNull d source, @NonNull MultiRect region, int width, int height) {
    }

    /**
     * @return the pixels of the given area: none
     */
    @Nullable
    public Bitmap W(int x, int y, int width, int height) {
        return null;
    }

    /**
     * @return the pixels of the whole texture: none
     */
    @Nullable
    public Bitmap Y() {
        return null;
    }

    public static final class Factory {
        /**
         * A texture of the given size.
         */
        @NonNull
        public GlFrameBufferTexture e(int width, int height) {
            return new GlFrameBufferTexture(width, height);
        }
    }
}
