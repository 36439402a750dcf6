// GL renderer stand-in (no GL under Robolectric): a layer that draws straight over the image
// rendered so far, and draws its UI (handles, guides) on the stage canvas. Without GL nothing is
// rendered: GL setup (B) succeeds, rendering (M, K) and releasing GL (N) do nothing, render
// requests (F) and incomplete marks (J) go nowhere. The layer keeps the state a layer needs
// without GL: its state handler, whether it is attached to the UI, whether it draws UI, and the
// transformation from image to stage. A touch the preview passes to it (onTouch) goes to o.
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.Layer;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.RenderRequest;
import com.renratro.android.obfuscated.TextCallback;
import com.renratro.android.obfuscated.TrackedTouchEvent;
import com.renratro.android.obfuscated.TransformMatrix;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;

public abstract class b extends Layer implements TextCallback {

    /**
     * UI density, to scale touch slop and line widths.
     */
    protected final float f;
    /**
     * Whether the layer's settings are in edit mode (selected); set by the settings through A0.
     */
    protected volatile boolean g_2 = false;
    private volatile boolean attached = false;
    private volatile boolean willDrawUi = false;
    private final TransformMatrix transformation = TransformMatrix.permanent();

    public b() {
        super();
        f = PesdkUtils.getResources().getDisplayMetrics().density;
    }

    public b(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        f = PesdkUtils.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets up the GL side of the layer.
     *
     * @return whether it is ready: always, as there is nothing to set up
     */
    public boolean B() {
        return true;
    }

    /**
     * @return whether the layer renders without a preview (headless export): no preview exists,
     * so the render it is asked for is the export
     */
    public boolean D() {
        return false;
    }

    /**
     * The show state changed its transformation.
     */
    public void E(@NonNull EditorShowState showState) {
        transformation.set(showState.obtainTransformation());
    }

    /**
     * Asks for the image to be rendered again: nothing renders.
     */
    public void F() {
    }

    /**
     * The stage changed its size.
     */
    public void G(@NonNull android.graphics.Matrix stageTransformation) {
        transformation.set(stageTransformation);
    }

    /**
     * The preview or export render wants a fresh texture.
     */
    public void I() {
    }

    /**
     * Marks the current render as incomplete: no render runs.
     */
    public void J() {
    }

    /**
     * Draws the layer for the request.
     */
    public void K(@NonNull Request request) {
    }

    /**
     * @return whether the layer is attached to the UI
     */
    public boolean L() {
        return attached;
    }

    /**
     * Draws the layer into the GL image for the request: no GL, nothing is drawn.
     */
    public void M(@NonNull RenderRequest request) {
    }

    /**
     * Releases the GL side.
     */
    public void N() {
    }

    /**
     * @return whether the layer is shown in the preview at the current time
     */
    public boolean P() {
        return true;
    }

    /**
     * @return whether the layer is selected (its settings in edit mode)
     */
    public boolean S() {
        return g_2;
    }

    /**
     * @return whether the layer is shown
     */
    public boolean b() {
        return true;
    }

    /**
     * @return whether the layer takes touches while not selected
     */
    public boolean c() {
        return false;
    }

    /**
     * Draws the layer's UI on the stage canvas.
     */
    public void f(@NonNull Canvas canvas) {
    }

    /**
     * @return whether the touch hits the layer
     */
    public boolean g(@NonNull TrackedTouchEvent event) {
        return false;
    }

    /**
     * The layer's area on the stage changed.
     */
    public void h(@NonNull Rect rect) {
    }

    /**
     * A touch on the stage while the layer is selected.
     */
    public void o(@NonNull TrackedTouchEvent event) {
    }

    /**
     * The preview passes a touch on the stage to the selected layer: it goes to o.
     */
    @Override
    public boolean onTouch(@NonNull TrackedTouchEvent event) {
        o(event);
        return true;
    }

    /**
     * An event of the layer's settings.
     */
    public void p(@NonNull String event) {
    }

    @Override
    public void onValueReceived(String value) {
        p(value);
    }

    /**
     * The show state of the editor.
     */
    @NonNull
    public EditorShowState s() {
        return getStateHandler().getStateModel(EditorShowState.class);
    }

    /**
     * Sets whether the layer draws UI on the stage.
     */
    public void u(boolean willDrawUi) {
        this.willDrawUi = willDrawUi;
    }

    /**
     * The transformation from image to stage.
     */
    @NonNull
    public TransformMatrix z() {
        return transformation;
    }

    public void onAttachedToUI(@NonNull StateHandler stateHandler) {
        attached = true;
    }

    public void onDetachedFromUI(@NonNull StateHandler stateHandler) {
        attached = false;
    }
}
