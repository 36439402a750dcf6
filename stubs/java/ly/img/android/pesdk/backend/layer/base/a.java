// GL renderer stand-in (no GL under Robolectric): a layer that draws from the image rendered so
// far into a new frame buffer (K() says whether it needs one). Drawing (J) does nothing.
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Layer;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.pesdk.backend.operator.rox.models.Request;

public abstract class a extends Layer {

    /**
     * Draws the layer for the request, reading the image rendered so far from previous.
     */
    public void J(@NonNull Request request, @Nullable GlFrameBufferTexture previous) {
    }

    /**
     * @return whether the layer needs the image rendered so far in its own frame buffer: no
     */
    public boolean K() {
        return false;
    }
}
