// GL renderer stand-in (no GL under Robolectric): the tiled texture the editor source is loaded
// into. Nothing is decoded or uploaded: loading a source (z) and the change listener (w) do
// nothing, t() says no source is loaded and drawing a region into a frame buffer (u) fails (false).
package ly.img.android.opengl.textures;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class GlSourceTileTexture {

    /**
     * @return whether a source is loaded: never
     */
    public boolean t() {
        return false;
    }

    /**
     * Draws the region of the loaded source into output.
     *
     * @return whether it was drawn: never
     */
    public boolean u(@NonNull MultiRect region, @NonNull GlFrameBufferTexture output, boolean fullQuality) {
        return false;
    }

    /**
     * Loads the source, in the background unless immediately is set.
     */
    public void z(@NonNull ImageSource source, boolean immediately) {
    }

    /**
     * Listener called when the loaded tiles change.
     */
    public void w(@NonNull Runnable onChange) {
    }
}
