package com.renratro.android.obfuscated;

import android.graphics.Matrix;

import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;

/**
 * A Matrix taken from a small shared pool. obtain() gives a pooled identity matrix and recycle()
 * puts it back; permanent() gives one that stays out of the pool, so recycling it does nothing.
 */
public class Matrix2 extends Matrix {
    public static final Matrix2[] POOL = new Matrix2[20];
    public boolean isPermanent = false;
    public volatile boolean recycled = false;

    /**
     * A pooled identity matrix, or a new one when the pool is empty.
     */
    public static Matrix2 obtain() {
        synchronized (POOL) {
            for (int i = 0; i < POOL.length; ++i) {
                Matrix2 result = POOL[i];
                if (result != null) {
                    POOL[i] = null;
                    result.reset();
                    result.recycled = false;
                    return result;
                }
            }
        }
        return new Matrix2();
    }

    /**
     * An identity matrix that is never recycled, for fields that live as long as their owner.
     */
    public static Matrix2 permanent() {
        Matrix2 matrix = new Matrix2();
        matrix.isPermanent = true;
        return matrix;
    }

    /**
     * A pooled copy of this matrix.
     */
    public Matrix2 copy() {
        Matrix2 copy = obtain();
        copy.set(this);
        return copy;
    }

    /**
     * A pooled inverse of this matrix. A matrix that cannot be inverted gives the identity.
     */
    public Matrix2 obtainInverted() {
        Matrix2 inverted = obtain();
        invert(inverted);
        return inverted;
    }

    /**
     * A pooled inverse of this matrix for a render pass marked by mark; the mark does not take
     * matrices back, so the caller recycles it like any obtained matrix.
     */
    public Matrix2 obtainInverted(RecyclerMark mark) {
        return obtainInverted();
    }

    /**
     * Puts the matrix back into the pool. Permanent matrices, already recycled ones and those that
     * find the pool full are left to the garbage collector.
     */
    public void recycle() {
        if (isPermanent || recycled) {
            return;
        }
        recycled = true;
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
