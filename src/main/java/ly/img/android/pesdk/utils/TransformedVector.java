package ly.img.android.pesdk.utils;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Matrix2;

/**
 * A sprite's geometry (position, width, height, rotation) held in three ways at once: relative to
 * a source space of a given size (the values the sprite and focus settings store: x as a part of
 * the width, y of the height, widths and heights as parts of the longer side), absolute in that
 * source space (image pixels), and in the destination space it is shown in (the screen).
 * setTransformation/setTransformationWithFloatSize
 * set the source space size and the transformation from source to destination (none means
 * identity); setting any side recomputes the others. Positions go through the matrix, widths and
 * heights are scaled by the matrix's scale and rotations turned by its angle.
 * <p>
 * Source side: setSource/setSourceWidth/setSourcePosition set it (relative); getRelativeX/Y read
 * the relative position, getRelativeWidth (also O) the relative width, getRelativeHeight the
 * relative height (these as doubles, the settings' type), getAbsoluteX/Y the absolute position,
 * getAbsoluteWidth (also W) the absolute width, getAbsoluteHeight the absolute height and
 * getSourceRotation the rotation. Destination side: setDestination, placeDestination,
 * setDestinationPosition, offsetDestination, setDestinationWidth (also g0, q0),
 * setDestinationHeight and setDestinationRotation set it; getDestinationX/Y read its position,
 * getDestinationWidth (also J) its width, getDestinationHeight its height and
 * getDestinationRotation its rotation. The focus layer reads the same values
 * under the names of its focus circle (loadFocus, centerX, radius, normX, ...).
 * <p>
 * Instances come from a small pool through obtain() (also a(), create(), E.obtainVector()) and go back with
 * recycle().
 */
public class TransformedVector {
    public static final TransformedVector[] POOL = new TransformedVector[20];
    /**
     * The pool, for callers that reach it as a field.
     */
    public static final Companion E = new Companion();
    @Nullable
    public Matrix2 transformation = null;
    @Nullable
    private Matrix2 inverted = null;
    public float sourceX;
    public float sourceY;
    public float sourceWidth;
    public float sourceHeight;
    public float sourceRotation;
    public float destinationX;
    public float destinationY;
    public float destinationWidth;
    public float destinationHeight;
    public float destinationRotation;
    public float spaceWidth = 1f;
    public float spaceHeight = 1f;
    public boolean recycled = false;
    private final float[] mapped = new float[4];

    /**
     * A pooled vector at (0, 0) without transformation, or a new one when the pool is empty.
     */
    public static TransformedVector obtain() {
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; ++i) {
                TransformedVector result = POOL[i];
                if (result != null) {
                    POOL[i] = null;
                    result.recycled = false;
                    return result;
                }
            }
        }
        return new TransformedVector();
    }

    /**
     * Same as obtain().
     */
    public static TransformedVector a() {
        return obtain();
    }

    /**
     * Same as obtain().
     */
    public static TransformedVector create() {
        return obtain();
    }

    /**
     * Sets the size of the source space and the transformation from the source space to the
     * destination space, and recomputes the destination side from the source side. The matrix is
     * copied, so the caller may recycle it. A size of 0 counts as 1.
     *
     * @param transformation the mapping, null for identity
     */
    public void setTransformation(@Nullable Matrix2 transformation, int width, int height) {
        setTransformationWithFloatSize(transformation, width, height);
    }

    /**
     * Same as setTransformation, for a source space size given in floats.
     */
    public void setTransformationWithFloatSize(@Nullable Matrix2 transformation, float width, float height) {
        if (this.transformation != null) {
            this.transformation.recycle();
            this.transformation = null;
        }
        if (inverted != null) {
            inverted.recycle();
            inverted = null;
        }
        if (transformation != null) {
            this.transformation = transformation.copy();
            inverted = this.transformation.obtainInverted();
        }
        spaceWidth = width > 0f ? width : 1f;
        spaceHeight = height > 0f ? height : 1f;
        toDestination();
    }

    // ---- source side ----

    /**
     * Sets the source position, size (width and height) and rotation.
     */
    public void setSource(double x, double y, double size, float rotation) {
        setSource(x, y, size, size, rotation);
    }

    public void setSource(float x, float y, float size, float rotation) {
        setSource(x, y, size, size, rotation);
    }

    /**
     * Sets the source position, width, height and rotation.
     */
    public void setSource(double x, double y, double width, double height, float rotation) {
        sourceX = (float) x;
        sourceY = (float) y;
        sourceWidth = (float) width;
        sourceHeight = (float) height;
        sourceRotation = rotation;
        toDestination();
    }

    /**
     * Sets the source width.
     */
    public void setSourceWidth(double width) {
        sourceWidth = (float) width;
        toDestination();
    }

    /**
     * Sets the source position.
     */
    public void setSourcePosition(float x, float y) {
        sourceX = x;
        sourceY = y;
        toDestination();
    }

    public double getRelativeX() {
        return sourceX;
    }

    public double getRelativeY() {
        return sourceY;
    }

    /**
     * @return the absolute source x position
     */
    public float getAbsoluteX() {
        return sourceX * spaceWidth;
    }

    /**
     * @return the absolute source y position
     */
    public float getAbsoluteY() {
        return sourceY * spaceHeight;
    }

    public double getRelativeWidth() {
        return sourceWidth;
    }

    public double O() {
        return sourceWidth;
    }

    public float getAbsoluteWidth() {
        return sourceWidth * longerSide();
    }

    public float W() {
        return sourceWidth * longerSide();
    }

    public double getRelativeHeight() {
        return sourceHeight;
    }

    public float getAbsoluteHeight() {
        return sourceHeight * longerSide();
    }

    public float getSourceRotation() {
        return sourceRotation;
    }

    // ---- destination side ----

    /**
     * Sets the destination position, size (width and height) and rotation. The last two values
     * are 0 for a plain point (a touch).
     */
    public void setDestination(float x, float y, float size, float rotation) {
        setDestination(x, y, size, size, rotation);
    }

    /**
     * Sets the destination position, width, height and rotation.
     */
    public void setDestination(float x, float y, float width, float height, float rotation) {
        destinationX = x;
        destinationY = y;
        destinationWidth = width;
        destinationHeight = height;
        destinationRotation = rotation;
        toSource();
    }

    /**
     * Sets the destination position.
     */
    public void placeDestination(float x, float y) {
        setDestinationPosition(x, y);
    }

    /**
     * Sets the destination position and rotation.
     */
    public void placeDestination(float x, float y, float rotation) {
        destinationX = x;
        destinationY = y;
        destinationRotation = rotation;
        toSource();
    }

    public void setDestinationHeight(float height) {
        destinationHeight = height;
        toSource();
    }

    public void setDestinationPosition(float x, float y) {
        destinationX = x;
        destinationY = y;
        toSource();
    }

    /**
     * Moves the destination position by (dx, dy).
     */
    public void offsetDestination(float dx, float dy) {
        setDestinationPosition(destinationX + dx, destinationY + dy);
    }

    public void g0(float width) {
        setDestinationWidth(width);
    }

    public void setDestinationRotation(float rotation) {
        destinationRotation = rotation;
        toSource();
    }

    public void setDestinationWidth(float width) {
        destinationWidth = width;
        toSource();
    }

    public void q0(float width) {
        setDestinationWidth(width);
    }

    public float getDestinationX() {
        return destinationX;
    }

    public float getDestinationY() {
        return destinationY;
    }

    public float getDestinationWidth() {
        return destinationWidth;
    }

    public float J() {
        return destinationWidth;
    }

    public float getDestinationHeight() {
        return destinationHeight;
    }

    public float getDestinationRotation() {
        return destinationRotation;
    }

    /**
     * Sets the source position, width, height and rotation (focus values, kept as floats).
     */
    public void setSource(float x, float y, float width, float height, float rotation) {
        setSource((double) x, (double) y, (double) width, (double) height, rotation);
    }

    // ---- the focus layer's names: the focus circle of FocusSettings ----

    /**
     * Same as setTransformation, with the layer matrix as transformation.
     */
    public void updateBounds(@Nullable Matrix2 transformation, int width, int height) {
        setTransformationWithFloatSize(transformation, width, height);
    }

    /**
     * Loads the focus settings: relative position, inner and outer radius, angle.
     */
    public void loadFocus(float x, float y, float innerRadius, float outerRadius, float angle) {
        setSource(x, y, innerRadius, outerRadius, angle);
    }

    /**
     * The relative focus values of the source side: position, angle, outer radius (focusRadius),
     * inner radius (focusIntensity).
     */
    public float getFocusX() {
        return sourceX;
    }

    public float getFocusY() {
        return sourceY;
    }

    public float getFocusAngle() {
        return sourceRotation;
    }

    public float getFocusRadius() {
        return sourceHeight;
    }

    /**
     * Takes another vector's focus values, in the getters' order (focusX, focusY, focusAngle,
     * focusRadius, focusIntensity).
     */
    public void copyFrom(float x, float y, float angle, float outerRadius, float innerRadius) {
        setSource(x, y, innerRadius, outerRadius, angle);
    }

    public float getCenterX() {
        return getDestinationX();
    }

    public float getCenterY() {
        return getDestinationY();
    }

    public void setCenter(float x, float y) {
        setDestinationPosition(x, y);
    }

    public void moveCenter(float x, float y) {
        setDestinationPosition(x, y);
    }

    public void moveBy(float dx, float dy) {
        offsetDestination(dx, dy);
    }

    /**
     * The inner radius on screen.
     */
    public float getRadius() {
        return destinationWidth;
    }

    public void setRadius(float radius) {
        setDestinationWidth(radius);
    }

    /**
     * The outer radius on screen.
     */
    public float getHalfSize() {
        return destinationHeight;
    }

    public void setHalfSize(float halfSize) {
        setDestinationHeight(halfSize);
    }

    /**
     * The angle on screen.
     */
    public float getAngle() {
        return destinationRotation;
    }

    public void setAngle(float angle) {
        setDestinationRotation(angle);
    }

    /**
     * The values to store back in the focus settings, in loadFocus's order: relative position,
     * relative inner radius (focusIntensity), relative outer radius (angleRad), angle (radiusRad).
     */
    public float getNormX() {
        return sourceX;
    }

    public float getNormY() {
        return sourceY;
    }

    public float getFocusIntensity() {
        return sourceWidth;
    }

    public float getAngleRad() {
        return sourceHeight;
    }

    public float getRadiusRad() {
        return sourceRotation;
    }

    // ---- mapping ----

    private float longerSide() {
        return Math.max(spaceWidth, spaceHeight);
    }

    private void toDestination() {
        float side = longerSide();
        mapped[0] = sourceX * spaceWidth;
        mapped[1] = sourceY * spaceHeight;
        destinationWidth = sourceWidth * side;
        destinationHeight = sourceHeight * side;
        destinationRotation = sourceRotation;
        if (transformation != null) {
            transformation.mapPoints(mapped, 0, mapped, 0, 1);
            float scale = scaleOf(transformation);
            destinationWidth *= scale;
            destinationHeight *= scale;
            destinationRotation += angleOf(transformation);
        }
        destinationX = mapped[0];
        destinationY = mapped[1];
    }

    private void toSource() {
        float side = longerSide();
        mapped[0] = destinationX;
        mapped[1] = destinationY;
        float width = destinationWidth;
        float height = destinationHeight;
        sourceRotation = destinationRotation;
        if (inverted != null) {
            inverted.mapPoints(mapped, 0, mapped, 0, 1);
            float scale = scaleOf(inverted);
            width *= scale;
            height *= scale;
            sourceRotation += angleOf(inverted);
        }
        sourceX = mapped[0] / spaceWidth;
        sourceY = mapped[1] / spaceHeight;
        sourceWidth = width / side;
        sourceHeight = height / side;
    }

    /**
     * The length a unit vector along x has after the matrix.
     */
    private float scaleOf(Matrix2 matrix) {
        mapped[2] = 1f;
        mapped[3] = 0f;
        matrix.mapVectors(mapped, 2, mapped, 2, 1);
        return (float) Math.hypot(mapped[2], mapped[3]);
    }

    /**
     * The angle in degrees a unit vector along x is turned by the matrix.
     */
    private float angleOf(Matrix2 matrix) {
        mapped[2] = 1f;
        mapped[3] = 0f;
        matrix.mapVectors(mapped, 2, mapped, 2, 1);
        return (float) Math.toDegrees(Math.atan2(mapped[3], mapped[2]));
    }

    /**
     * Releases the transformation and puts the vector back into the pool; a second call does
     * nothing.
     */
    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;
        if (transformation != null) {
            transformation.recycle();
            transformation = null;
        }
        if (inverted != null) {
            inverted.recycle();
            inverted = null;
        }
        spaceWidth = 1f;
        spaceHeight = 1f;
        sourceX = 0f;
        sourceY = 0f;
        sourceWidth = 0f;
        sourceHeight = 0f;
        sourceRotation = 0f;
        destinationX = 0f;
        destinationY = 0f;
        destinationWidth = 0f;
        destinationHeight = 0f;
        destinationRotation = 0f;
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; ++i) {
                if (POOL[i] == null) {
                    POOL[i] = this;
                    return;
                }
            }
        }
    }

    /**
     * The pool of vectors, reached as TransformedVector.E.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Same as TransformedVector.obtain().
         */
        public TransformedVector obtainVector() {
            return obtain();
        }
    }
}
