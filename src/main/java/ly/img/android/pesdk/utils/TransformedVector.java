package ly.img.android.pesdk.utils;

import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.Matrix2;

/**
 * A point given in one coordinate space and read in another: the source position set with a0 is
 * mapped through the transformation set with v0 (none means identity), and S()/T() return the
 * mapped x and y. Instances come from a small pool through Z() and go back with recycle().
 */
public class TransformedVector {
    public static final TransformedVector[] POOL = new TransformedVector[20];
    @Nullable
    public Matrix2 transformation = null;
    public float sourceX;
    public float sourceY;
    public boolean recycled = false;
    private final float[] mapped = new float[2];

    /**
     * A pooled vector at (0, 0) without transformation, or a new one when the pool is empty.
     */
    public static TransformedVector Z() {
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
     * Sets the transformation from the source space (the touch coordinates) to the read space.
     * The matrix is copied, so the caller may recycle it. The size of the source space is not
     * needed to map a position.
     *
     * @param transformation the mapping, null for identity
     */
    public void v0(@Nullable Matrix2 transformation, int width, int height) {
        if (this.transformation != null) {
            this.transformation.recycle();
            this.transformation = null;
        }
        if (transformation != null) {
            this.transformation = transformation.copy();
        }
    }

    /**
     * Sets the source position. The last two values (the extent and angle of the point) do not
     * change a position and are not kept.
     */
    public void a0(float x, float y, float extent, float angle) {
        sourceX = x;
        sourceY = y;
    }

    /**
     * @return the mapped x position
     */
    public float S() {
        return map()[0];
    }

    /**
     * @return the mapped y position
     */
    public float T() {
        return map()[1];
    }

    private float[] map() {
        mapped[0] = sourceX;
        mapped[1] = sourceY;
        if (transformation != null) {
            transformation.mapPoints(mapped);
        }
        return mapped;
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
        sourceX = 0f;
        sourceY = 0f;
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; ++i) {
                if (POOL[i] == null) {
                    POOL[i] = this;
                    return;
                }
            }
        }
    }
}
