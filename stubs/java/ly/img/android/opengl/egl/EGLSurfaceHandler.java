// GL renderer stand-in (no EGL under Robolectric): the EGL window surface of a TextureView
// (ImgLyUITextureView). It keeps the view it is given, but it never makes an EGL surface: h() says
// no surface is current, so the view draws no frame; swap, release and the rest do nothing.
package ly.img.android.opengl.egl;

import androidx.annotation.Nullable;

public class EGLSurfaceHandler {

    @Nullable
    private Object surfaceView;

    /**
     * The view whose surface to render into, or null to let go of it.
     */
    public void r(@Nullable Object view) {
        surfaceView = view;
    }

    /**
     * Makes the view's surface current on the render thread: there is none, so false.
     */
    public boolean h() {
        return false;
    }

    /**
     * Swaps the surface's buffers: nothing to swap.
     */
    public void s() {
    }

    /**
     * Lets go of the current surface after a frame: nothing to let go of.
     */
    public void g() {
    }

    /**
     * Destroys the surface when the view leaves the window: nothing to destroy.
     */
    public void f() {
    }
}
