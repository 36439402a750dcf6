// GL renderer stand-in (no GL under Robolectric): the layer that blends the overlay image
// (OverlaySettings) over the GL image. Nothing is drawn without GL; the events of its table
// (OverlayCallbacks) do nothing: a new overlay image (Z), a new blend mode or intensity (a0).
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.b;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class OverlayGlLayer extends b {
    @NonNull
    private final OverlaySettings settings;

    public OverlayGlLayer(@NonNull StateHandler stateHandler, @NonNull OverlaySettings settings) {
        super(stateHandler);
        this.settings = settings;
    }

    /**
     * The overlay image changed (or was reverted, or the export is done): it is loaded anew at the
     * next render.
     */
    public void Z() {
        F();
    }

    /**
     * The blend mode or intensity changed.
     */
    public void a0() {
        F();
    }
}
