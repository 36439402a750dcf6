package ly.img.android.pesdk.backend.model.state;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.Matrix2;
import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxOperation;
import ly.img.android.pesdk.backend.views.GlGround;

/**
 * How the editor shows the photo: whether the editor is ready, the stage (the preview view's
 * area), the image and crop rects, the zoom and the transformation from image to stage
 * coordinates, and the editor mode, a bit set of the gestures the stage accepts.
 * <p>
 * Events: IS_READY when the editor has started, CHANGE_SIZE when the stage size changes,
 * IMAGE_RECT when the source size changes, TRANSFORMATION after every new transformation,
 * EDIT_MODE, PAUSE/RESUME of the preview, PREVIEW_IS_READY on the first rendered frame, and the
 * touch events of the stage.
 */
public class EditorShowState extends ImglyState {

    /**
     * One finger moves the image.
     */
    public static final int MODE_ONE_FINGER_MOVE = 1;
    /**
     * Two fingers zoom and move the image.
     */
    public static final int MODE_TWO_FINGER_ZOOM = 2;
    /**
     * A tap selects the layer under the finger.
     */
    public static final int MODE_SELECT_LAYER = 4;
    /**
     * A double tap is passed on to the selected layer.
     */
    public static final int MODE_DOUBLE_TAP = 8;
    /**
     * The whole image is shown, not cut to the crop (the transform tool's mode).
     */
    public static final int MODE_UNCROPPED = 16;
    /**
     * The renderer may draw a fast, lower quality preview.
     */
    public static final int MODE_FAST_PREVIEW = 32;

    /**
     * Mode of the stage while no layer asks for another: zoom, select and double tap.
     */
    public static final int DEFAULT_EDITOR_MODE = MODE_TWO_FINGER_ZOOM | MODE_SELECT_LAYER | MODE_DOUBLE_TAP;

    private volatile int editorMode = DEFAULT_EDITOR_MODE;
    private volatile boolean ready = false;
    /**
     * True while a system permission dialog is up; the activity pause it causes is not the user
     * leaving the editor.
     */
    private volatile boolean permissionRequestOpen = false;
    private volatile boolean previewRendered = false;
    @Nullable
    private volatile GlGround ground = null;

    /**
     * Upright size of the source, at 0,0.
     */
    private final Rect imageRect = new Rect();
    /**
     * The part of the image that is kept, in image coordinates.
     */
    private final Rect cropRect = new Rect();
    /**
     * The preview view's area in its own coordinates, at 0,0.
     */
    private final Rect stage = new Rect();

    /**
     * True while the crop is fitted into the stage; zoomTo leaves it for a user zoom, fitToStage returns to it.
     */
    private boolean fitted = true;
    /**
     * Stage pixels per image pixel.
     */
    private float scale = 1f;
    /**
     * Image point that sits at stagePoint.
     */
    private final float[] focusPoint = new float[2];
    private final float[] stagePoint = new float[2];
    /**
     * Maps image coordinates to stage coordinates; guarded by this.
     */
    private final Matrix transformation = new Matrix();

    public EditorShowState() {
    }

    // ------------------------------------------------------------------ editor life cycle

    /**
     * The editor has built its views; fires IS_READY, upon which the source is read.
     */
    @MainThread
    public void onEditorStarted() {
        ready = true;
        updateFeature("EditorShowState.IS_READY");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The editor is about to finish after delivering its result: the preview stops rendering.
     */
    @AnyThread
    public void onEditorClosing() {
        updateFeature("EditorShowState.PAUSE");
    }

    /**
     * Marks whether a system permission dialog is up.
     */
    public void setPermissionRequestOpen(boolean permissionRequestOpen) {
        this.permissionRequestOpen = permissionRequestOpen;
    }

    // ------------------------------------------------------------------ editor mode

    public void setEditorMode(int editorMode) {
        if (this.editorMode != editorMode) {
            this.editorMode = editorMode;
            updateFeature("EditorShowState.EDIT_MODE");
        }
    }

    /**
     * @return true when the editor mode holds the given MODE_ flag
     */
    public boolean hasEditorModeFlag(int modeFlag) {
        return (editorMode & modeFlag) != 0;
    }

    // ------------------------------------------------------------------ rects

    @NonNull
    public Rect getImageRect() {
        return imageRect;
    }

    @NonNull
    public Rect getCropRect() {
        return cropRect;
    }

    @NonNull
    public Rect getStageBounds() {
        return stage;
    }

    /**
     * The image rect; the renderer builds nothing while it is empty.
     */
    @NonNull
    public Rect getImageBounds() {
        return imageRect;
    }

    /**
     * @return a new MultiRect of the whole image; the caller recycles it
     */
    @NonNull
    public MultiRect obtainImageRect() {
        return MultiRect.obtainFromRect(imageRect);
    }

    /**
     * Writes the stage bounds into target.
     */
    @NonNull
    public MultiRect getStageRect(@NonNull MultiRect target) {
        target.set(stage);
        return target;
    }

    /**
     * Writes the crop, mapped through the given transformation, into target.
     */
    @NonNull
    public MultiRect getMappedCropRect(@NonNull Matrix transformation, @NonNull MultiRect target) {
        RectF mapped = new RectF(cropRect);
        transformation.mapRect(mapped);
        target.set(mapped);
        return target;
    }

    /**
     * The image rect, as the sprite and focus layers read it.
     */
    @NonNull
    public Rect getRect() {
        return imageRect;
    }

    /**
     * @return a new MultiRect of the stage bounds; the caller recycles it
     */
    @NonNull
    public MultiRect obtainStageRect() {
        return MultiRect.obtainFromRect(stage);
    }

    /**
     * Same as getMappedCropRect: the crop mapped through the layer's transformation, written into target.
     */
    @NonNull
    public MultiRect getLayerRect(@NonNull Matrix transformation, @NonNull MultiRect target) {
        return getMappedCropRect(transformation, target);
    }

    // ------------------------------------------------------------------ sizes and transformation

    /**
     * The source info has been read: takes the source size as image rect and the crop of
     * TransformSettings (the whole image until the source info reached it).
     */
    @WorkerThread
    public void applySourceInfo(LoadState loadState) {
        int width = loadState.getSourceWidth();
        int height = loadState.getSourceHeight();
        boolean changed;
        synchronized (this) {
            changed = imageRect.width() != width || imageRect.height() != height;
            imageRect.set(0, 0, width, height);
            Rect transformCrop = getStateModel(TransformSettings.class).getCropRect();
            if (transformCrop.isEmpty() || !imageRect.contains(transformCrop)) {
                cropRect.set(imageRect);
            } else {
                cropRect.set(transformCrop);
            }
            fitted = true;
            updateTransformation();
        }
        if (changed) {
            updateFeature("EditorShowState.IMAGE_RECT");
        }
        updateFeature("EditorShowState.TRANSFORMATION");
    }

    /**
     * TransformSettings changed (ROTATION, HORIZONTAL_FLIP): shows its crop fitted.
     */
    @MainThread
    public void applyTransformSettings(TransformSettings transformSettings) {
        synchronized (this) {
            Rect transformCrop = transformSettings.getCropRect();
            if (!transformCrop.isEmpty()) {
                cropRect.set(transformCrop);
            }
            fitted = true;
            updateTransformation();
        }
        updateFeature("EditorShowState.TRANSFORMATION");
    }

    /**
     * Resets the view after TransformSettings was reverted: crop fitted again, zoom undone.
     */
    public void resetView() {
        applyTransformSettings(getStateModel(TransformSettings.class));
    }

    /**
     * The preview view moved or changed size. x/y, its position on screen, don't move the stage,
     * which is kept in the view's own coordinates.
     */
    @MainThread
    public void setStageSize(int x, int y, int width, int height) {
        boolean changed;
        synchronized (this) {
            changed = stage.width() != width || stage.height() != height;
            stage.set(0, 0, width, height);
        }
        if (changed) {
            updateFeature("EditorShowState.CHANGE_SIZE");
        }
    }

    /**
     * Rebuilds the transformation for the current stage and crop.
     */
    public void refreshTransformation() {
        synchronized (this) {
            updateTransformation();
        }
        updateFeature("EditorShowState.TRANSFORMATION");
    }

    /**
     * Zooms: the image point focus is shown at stagePosition, at scale stage pixels per image
     * pixel.
     */
    @MainThread
    public void zoomTo(float scale, @Size(2) float[] focus, @Size(2) float[] stagePosition) {
        synchronized (this) {
            this.scale = scale;
            focusPoint[0] = focus[0];
            focusPoint[1] = focus[1];
            stagePoint[0] = stagePosition[0];
            stagePoint[1] = stagePosition[1];
            fitted = false;
            updateTransformation();
        }
        updateFeature("EditorShowState.TRANSFORMATION");
    }

    /**
     * Fits the crop into the stage again. There is no animation; the fit is applied at once.
     */
    public void fitToStage(boolean animated) {
        synchronized (this) {
            fitted = true;
            updateTransformation();
        }
        updateFeature("EditorShowState.TRANSFORMATION");
    }

    /**
     * @return the zoom relative to the fitted crop, 1 when fitted
     */
    public float getRelativeZoom() {
        synchronized (this) {
            float fit = fitScale();
            return fit > 0 ? scale / fit : 1f;
        }
    }

    /**
     * @return a copy of the image-to-stage transformation; the caller recycles it
     */
    @NonNull
    public Matrix2 obtainTransformation() {
        Matrix2 copy = Matrix2.obtain();
        synchronized (this) {
            copy.set(transformation);
        }
        return copy;
    }

    private float fitScale() {
        if (cropRect.isEmpty() || stage.isEmpty()) {
            return 0f;
        }
        return Math.min(stage.width() / (float) cropRect.width(), stage.height() / (float) cropRect.height());
    }

    /**
     * Called with the lock held.
     */
    private void updateTransformation() {
        if (fitted) {
            float fit = fitScale();
            if (fit <= 0) {
                transformation.reset();
                return;
            }
            scale = fit;
            focusPoint[0] = cropRect.exactCenterX();
            focusPoint[1] = cropRect.exactCenterY();
            stagePoint[0] = stage.exactCenterX();
            stagePoint[1] = stage.exactCenterY();
        }
        transformation.setTranslate(-focusPoint[0], -focusPoint[1]);
        transformation.postScale(scale, scale);
        transformation.postTranslate(stagePoint[0], stagePoint[1]);
    }

    // ------------------------------------------------------------------ preview

    /**
     * The preview view to render into, or null when it goes away.
     */
    public void setGround(@Nullable GlGround ground) {
        this.ground = ground;
        if (ground == null) {
            previewRendered = false;
        }
    }

    /**
     * Operations of the preview render chain, source first.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Class<? extends RoxOperation>[] getPreviewOperations() {
        return new Class[]{RoxLoadOperation.class, RoxLayerCombineOperation.class};
    }

    /**
     * A preview frame was rendered; the first one fires PREVIEW_IS_READY.
     */
    @WorkerThread
    public void onPreviewFrameRendered() {
        if (!previewRendered && ground != null) {
            previewRendered = true;
            updateFeature("EditorShowState.PREVIEW_IS_READY");
        }
    }

    /**
     * @return true once the preview view shows a rendered frame, so it needs no background fill
     */
    public boolean isPreviewRendered() {
        return previewRendered && ground != null;
    }

    /**
     * @return true to show the unedited photo. The editor has no before/after control yet, so the
     * edits are always shown.
     */
    public boolean isShowingOriginal() {
        return false;
    }

    public void pausePreview() {
        updateFeature("EditorShowState.PAUSE");
    }

    public void resumePreview() {
        updateFeature("EditorShowState.RESUME");
    }

    /**
     * Stops the preview; a photo has no playback to rewind, so this pauses it.
     */
    public void stopPreview() {
        updateFeature("EditorShowState.PAUSE");
    }

    /**
     * The stage must redraw its UI overlay.
     */
    public void invalidateUiOverlay() {
        updateFeature("EditorShowState.UI_OVERLAY_INVALID");
    }

    // ------------------------------------------------------------------ stage touches

    /**
     * A touch on the stage began.
     */
    public void onLayerTouchStart() {
        updateFeature("EditorShowState.LAYER_TOUCH_START");
    }

    /**
     * A touch that drew on or moved a layer was cut short (it ended as a tap, or became a pan or
     * zoom).
     */
    public void onLayerEventCanceled() {
        updateFeature("EditorShowState.CANCELED_LAYER_EVENT");
    }

    /**
     * The stage was double tapped.
     */
    public void onLayerDoubleTapped() {
        updateFeature("EditorShowState.LAYER_DOUBLE_TAPPED");
    }

    /**
     * A finger left the stage, ending its touch.
     */
    public void onLayerTouchEnd() {
        updateFeature("EditorShowState.LAYER_TOUCH_END");
    }
}
