// GL renderer stand-in (no GL under Robolectric): the crop UI on the preview: the crop
// frame with its corner handles over the image, following TransformSettings. Without the GL stage
// nothing is shown or touched; the events of its table (TransformCallRegistry2) do nothing: the
// stage transformation (v), a new aspect (J), a new rotation (K).
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.layer.base.b;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class TransformUILayer extends b {

    public TransformUILayer(@NonNull StateHandler stateHandler) {
        super(stateHandler);
    }

    /**
     * The aspect changed: the crop frame takes the new aspect.
     */
    public void J() {
    }

    /**
     * The rotation changed: the crop frame turns with the image.
     */
    public void K() {
    }

    /**
     * The stage transformation changed.
     */
    public void v(@NonNull EditorShowState showState) {
        E(showState);
    }
}
