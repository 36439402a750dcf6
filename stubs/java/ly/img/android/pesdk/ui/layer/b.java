// GL renderer stand-in (no GL under Robolectric): the UI a selected sprite shows on the
// stage (frame and handles). It keeps the sprite's stage position, rotation and size and finds
// the handle under a touch; drawing it (a) needs the GL stage and does nothing.
package ly.img.android.pesdk.ui.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.TransformedVector;

public class b {
    public static final int EDGE = 1;
    /** Touch radius of a handle in stage pixels. */
    private static final float HANDLE_RADIUS = 24f;

    private final Matrix transformation = new Matrix();
    private float centerX, centerY, rotation, width, height;
    protected final EdgeUIElement edge = new EdgeUIElement();

    public void O(@Nullable Matrix transformation) {
        this.transformation.set(transformation);
    }

    public void J(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        placeHandles();
    }

    public void K(float rotation) {
        this.rotation = rotation;
        placeHandles();
    }

    public void L(float width, float height) {
        this.width = width;
        this.height = height;
        placeHandles();
    }

    /** Draws the frame and handles on the stage canvas. */
    public void a(@NonNull Canvas canvas) {
    }

    /**
     * @return the handle under the stage point, null for none
     */
    @Nullable
    public UIElement f0(@NonNull float[] point) {
        for (UIElement element : elements()) {
            if (Math.hypot(point[0] - element.x(), point[1] - element.y()) <= HANDLE_RADIUS) {
                return element;
            }
        }
        return null;
    }

    /**
     * A vector in the layer's stage space, for the caller to place a handle with.
     */
    @NonNull
    public TransformedVector C() {
        TransformedVector vector = TransformedVector.obtain();
        vector.setTransformation(null, 0, 0);
        return vector;
    }

    @NonNull
    protected UIElement[] elements() {
        return new UIElement[]{edge};
    }

    protected void placeHandles() {
        double angle = Math.toRadians(rotation);
        // The edge handle sits at the lower right corner of the rotated sprite.
        float dx = width / 2, dy = height / 2;
        edge.setPosition(centerX + (float) (Math.cos(angle) * dx - Math.sin(angle) * dy),
                centerY + (float) (Math.sin(angle) * dx + Math.cos(angle) * dy));
        placeExtra(angle);
    }

    protected void placeExtra(double angle) {
    }

    protected float centerX() { return centerX; }
    protected float centerY() { return centerY; }
    protected float width() { return width; }
}
