// GL renderer stand-in (no GL under Robolectric): the layer that draws the frame
// (FrameSettings) into the GL image. Nothing is drawn without GL; the events of its table
// (FrameLayerCalls) do nothing: a new frame config (b0), a new size/opacity (c0).
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.b;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class FrameGlLayer extends b {
    @NonNull
    private final FrameSettings settings;

    public FrameGlLayer(@NonNull StateHandler stateHandler, @NonNull FrameSettings settings) {
        super(stateHandler);
        this.settings = settings;
    }

    /**
     * The frame config changed: the frame texture is made anew at the next render.
     */
    public void b0() {
        F();
    }

    /**
     * The frame's width or opacity changed.
     */
    public void c0() {
        F();
    }
}
