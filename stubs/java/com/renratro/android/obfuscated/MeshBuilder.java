// GL renderer stand-in (no GL under Robolectric): the vertex list of a brush stroke mesh.
// It keeps the points it is given (no GL buffer is made from them): addPoint, transform through a
// matrix, vertexCount, clear.
package com.renratro.android.obfuscated;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class MeshBuilder {
    private float[] points = new float[64];
    private int count = 0;

    public void clear() {
        count = 0;
    }

    public void addPoint(@NonNull float[] point) {
        addPoint(point[0], point[1]);
    }

    public void addPoint(float x, float y) {
        if (count * 2 + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
        }
        points[count * 2] = x;
        points[count * 2 + 1] = y;
        count++;
    }

    /**
     * Maps every point through the matrix.
     */
    public void transform(@NonNull Matrix matrix) {
        matrix.mapPoints(points, 0, points, 0, count);
    }

    public int vertexCount() {
        return count;
    }
}
