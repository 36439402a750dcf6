// GL renderer stand-in (no GL under Robolectric): the layer that draws the brush strokes
// (BrushSettings' painting) into the GL image and turns touches on the preview into new strokes.
// Drawing does nothing (no GL); while the brush tool is open it takes every touch on the stage,
// and touches that reach it (o) become strokes of the painting, with points relative to the image
// (mapped with the show state's transformation at the touch). The events of its table
// (PaintLayerStateHandler): a new source (T) needs nothing, a cancelled layer event (U) ends the
// stroke being drawn.
package ly.img.android.pesdk.backend.layer;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BrushChunk;
import com.renratro.android.obfuscated.Matrix2;
import com.renratro.android.obfuscated.TrackedTouchEvent;

import ly.img.android.pesdk.backend.layer.base.b;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class PaintGlLayer extends b {
    @NonNull
    private final BrushSettings settings;
    /**
     * The stroke being drawn, null between strokes.
     */
    @Nullable
    private BrushChunk currentChunk = null;

    public PaintGlLayer(@NonNull StateHandler stateHandler, @NonNull BrushSettings settings) {
        super(stateHandler);
        this.settings = settings;
    }

    /**
     * The source was loaded (its size is known): strokes are kept relative to the image, so
     * nothing changes.
     */
    public void T() {
    }

    /**
     * A layer event (a stroke being drawn) was cancelled: the stroke ends where it is.
     */
    public void U() {
        finishChunk();
    }

    /**
     * While the brush tool is open (the settings in edit mode) the painting takes every touch on
     * the stage, so a tap keeps it the selected layer.
     */
    @Override
    public boolean isTouchable() {
        return settings.t0();
    }

    @Override
    public boolean containsTouch(@NonNull TrackedTouchEvent event) {
        return true;
    }

    /**
     * A touch on the stage while the brush tool is open: a down starts a stroke with the current
     * brush, every event adds the first pointer's position, an up ends the stroke.
     */
    @Override
    public void o(@NonNull TrackedTouchEvent event) {
        if (event.isStart() || currentChunk == null) {
            finishChunk();
            currentChunk = new BrushChunk(settings.createBrush());
            settings.getPainting().addChunk(currentChunk);
        }
        float[] position = event.getScreenEvent().getPosition(0);
        // no GL stage subscribes the layer to its table's events: the transformation is read now
        E(s());
        Matrix2 stageToImage = z().obtainInverted();
        stageToImage.mapPoints(position);
        stageToImage.recycle();
        Rect image = s().getImageBounds();
        if (image.width() > 0 && image.height() > 0) {
            currentChunk.addPoint((position[0] - image.left) / image.width(), (position[1] - image.top) / image.height());
        }
        if (event.isRelease()) {
            finishChunk();
        }
        F();
    }

    private void finishChunk() {
        if (currentChunk != null) {
            currentChunk.finish();
            currentChunk = null;
        }
    }
}
