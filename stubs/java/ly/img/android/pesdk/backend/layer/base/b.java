// GL renderer stand-in (no GL under Robolectric): a layer that draws straight over the image
// rendered so far. Drawing (K) does nothing.
package ly.img.android.pesdk.backend.layer.base;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.Layer;

import ly.img.android.pesdk.backend.operator.rox.models.Request;

public abstract class b extends Layer {

    /**
     * Draws the layer for the request.
     */
    public void K(@NonNull Request request) {
    }
}
