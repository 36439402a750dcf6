// GL renderer stand-in (no GL under Robolectric): the transformation the layers draw and
// map touches with (image to stage). No GL needs it here, but it is plain matrix math on
// android.graphics.Matrix: pooled like Matrix2, point mapping between two quads.
package com.renratro.android.obfuscated;

import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;

public class TransformMatrix extends Matrix2 {

    /**
     * A new identity matrix (the pool of Matrix2 holds plain Matrix2 objects).
     */
    @NonNull
    public static TransformMatrix obtain() {
        return new TransformMatrix();
    }

    /**
     * A new identity matrix for a render pass marked by mark.
     */
    @NonNull
    public static TransformMatrix obtainIn(@NonNull RecyclerMark mark) {
        return obtain();
    }

    @NonNull
    public static TransformMatrix permanent() {
        TransformMatrix matrix = new TransformMatrix();
        matrix.isPermanent = true;
        return matrix;
    }

    /**
     * A copy of the given matrix (identity for none).
     */
    @NonNull
    public static TransformMatrix from(@Nullable Matrix matrix) {
        TransformMatrix result = obtain();
        if (matrix != null) {
            result.set(matrix);
        }
        return result;
    }

    /**
     * Maps the four corners src onto the four corners dst.
     */
    public boolean setPointMapping(@NonNull float[] src, @NonNull float[] dst) {
        return setPolyToPoly(src, 0, dst, 0, 4);
    }

    /**
     * Whether the matrix mirrors (negative determinant).
     */
    public boolean isFlipped() {
        float[] v = new float[9];
        getValues(v);
        return v[MSCALE_X] * v[MSCALE_Y] - v[MSKEW_X] * v[MSKEW_Y] < 0;
    }

    /**
     * An angle in image space as it shows on the stage: mirrored when the matrix mirrors.
     */
    public float adjustAngle(float angle) {
        return isFlipped() ? -angle : angle;
    }

    @Override
    public void recycle() {
        recycled = true;
    }
}
