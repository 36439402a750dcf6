package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * One brush stroke: the brush it is painted with and its points, in coordinates relative to the
 * image (0..1 of its width and height). The layer that takes the touches adds points while the
 * finger moves and finishes the chunk when it is lifted; a finished chunk does not change.
 */
public class BrushChunk implements Parcelable {
    @NonNull
    public final Brush brush;
    @NonNull
    public final PointList points;
    private volatile boolean finished = false;

    public BrushChunk(@NonNull Brush brush) {
        this.brush = brush;
        this.points = new PointList();
    }

    @NonNull
    public Brush getBrush() {
        return brush;
    }

    @NonNull
    public PointList getPoints() {
        return points;
    }

    /**
     * Adds a point, relative to the image; ignored once the chunk is finished.
     */
    public void addPoint(float x, float y) {
        if (!finished) {
            points.add(x, y);
        }
    }

    /**
     * The stroke is complete (the finger was lifted).
     */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    protected BrushChunk(Parcel in) {
        brush = in.readParcelable(Brush.class.getClassLoader());
        points = new PointList(in.createFloatArray());
        finished = in.readByte() != 0;
    }

    /**
     * Brush, points and the finished flag, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(brush, flags);
        dest.writeFloatArray(points.toArray());
        dest.writeByte((byte) (finished ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BrushChunk> CREATOR = new Parcelable.Creator<BrushChunk>() {
        @Override
        public BrushChunk createFromParcel(Parcel in) {
            return new BrushChunk(in);
        }

        @Override
        public BrushChunk[] newArray(int size) {
            return new BrushChunk[size];
        }
    };

    /**
     * The points of a chunk as x, y pairs. Points are added from the touch thread and read from
     * the drawing thread, so every access is synchronized.
     */
    public static class PointList {
        private float[] coordinates;
        private int count;

        PointList() {
            coordinates = new float[32];
            count = 0;
        }

        PointList(float[] pairs) {
            coordinates = pairs != null ? pairs : new float[0];
            count = coordinates.length / 2;
        }

        synchronized void add(float x, float y) {
            if (count * 2 + 2 > coordinates.length) {
                coordinates = Arrays.copyOf(coordinates, Math.max(32, coordinates.length * 2));
            }
            coordinates[count * 2] = x;
            coordinates[count * 2 + 1] = y;
            count++;
        }

        public synchronized int pointCount() {
            return count;
        }

        /**
         * Same as pointCount().
         */
        public int size() {
            return pointCount();
        }

        /**
         * Writes point index into target (x, y) and returns target.
         */
        @NonNull
        public synchronized float[] getPoint(int index, @NonNull float[] target) {
            if (index < 0 || index >= count) {
                throw new IndexOutOfBoundsException("Point " + index + " of " + count);
            }
            target[0] = coordinates[index * 2];
            target[1] = coordinates[index * 2 + 1];
            return target;
        }

        /**
         * Point index as a new (x, y) array.
         */
        @NonNull
        public float[] getPoint(int index) {
            return getPoint(index, new float[2]);
        }

        synchronized float[] toArray() {
            return Arrays.copyOf(coordinates, count * 2);
        }
    }
}
