/*
 * Wraps a MotionEvent with a coordinate transform and measures how a touch gesture has moved,
 * turned and scaled since it began, while also detecting taps and double taps. Instances come from
 * a six-slot pool through obtain and go back through recycle. Each non-secondary event also
 * obtains a secondary parent built with the identity matrix, so a gesture is tracked both in the
 * given coordinates and in screen coordinates. reset, run on every obtain, feeds the static
 * TransformHistory of its kind, whose computeDiff compares the gesture's start with its latest
 * positions. Histories, smoothing arrays and tap flags are static, so all instances share one
 * gesture state.
 */
package com.renratro.android.obfuscated;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.TransformedVector;

public class TrackedTouchEvent implements PoolItem {
    /**
     * Up to six recycled instances; access is guarded by synchronizing on this array in
     * obtainInternal and recycle.
     */
    public static final TrackedTouchEvent[] POOL;
    /**
     * Given to every secondary parent, so mapped parent coordinates equal the raw event
     * coordinates.
     */
    public static final Matrix IDENTITY_MATRIX;
    /**
     * Time of the last ACTION_DOWN; it is set to 0 by any event with other than one pointer.
     */
    public static long lastTapTime;
    /**
     * Non-secondary events measure against this history, and secondary parents measure against
     * secondaryHistory.
     */
    @NonNull
    public static final TransformHistory primaryHistory;
    @NonNull
    public static final TransformHistory secondaryHistory;
    /**
     * Set by secondary events in reset and cleared on every ACTION_DOWN. lastWasTap means the last
     * up came under 200 ms after its down, pendingDoubleTap means the current down followed such a
     * tap, and isDoubleTap means the up completing that second tap has arrived.
     */
    public static boolean lastWasTap;
    public static boolean isDoubleTap;
    public static boolean pendingDoubleTap;
    /**
     * obtainInternal reuses only instances whose flag is set; reset clears it.
     */
    public boolean recycled;
    /**
     * Set by releaseHistory when this event captured the history baseline, and cleared by reset.
     */
    public boolean handled;
    /**
     * Screen-coordinate twin from obtainInternal; a secondary event is its own parent, which ends
     * the recursion in isHandledByParent and recycle.
     */
    public TrackedTouchEvent parent;
    public boolean secondary = false;
    public PoolItem next = null;
    public MotionEvent event;
    /**
     * Obtained once per instance and kept through pool reuse; it maps raw event coordinates into
     * this event's space.
     */
    public Matrix2 transform;
    /**
     * Optional anchor from setPoints, stored in raw event coordinates; while it is set, the
     * history treats the gesture as one pointer plus this point.
     */
    @Nullable
    public float[] points;
    /**
     * The point that stays fixed while one pointer turns and scales (setFixedCenterPoint), or
     * null.
     */
    @Nullable
    public float[] fixedCenter;

    /**
     * out holds new values and in holds the previous smoothed ones; each value moves a tenth of
     * the way toward the new one, written into and returned as the old array. For example, old 1.0
     * and new 2.0 give 1.1. With no old array, or lengths that differ, the new array is returned
     * unchanged.
     */
    public static float[] lerpPoints(float[] out, float[] in) {
        if (in != null && in.length == out.length) {
            float[] smoothedPoints = in;
            int l = out.length;

            for(int i = 0; i < l; ++i) {
                float lerp = 0.1F;
                smoothedPoints[i] = in[i] + (out[i] - in[i]) * lerp;
            }

            return smoothedPoints;
        } else {
            return out;
        }
    }

    public static TrackedTouchEvent obtain(MotionEvent event) {
        return obtainInternal(event, IDENTITY_MATRIX, false);
    }

    public static TrackedTouchEvent obtain(MotionEvent event, Matrix matrix) {
        return obtainInternal(event, matrix, false);
    }

    /**
     * Scans the slots in order, emptying each non-null slot it meets, and reuses the first
     * instance with recycled set; failing that, it builds a new one. reset runs outside the lock.
     */
    public static TrackedTouchEvent obtainInternal(MotionEvent event, Matrix matrix, boolean secondary) {
        synchronized(POOL) {
            for(int i = 0; i < 6; ++i) {
                TrackedTouchEvent result = POOL[i];
                if (result != null) {
                    POOL[i] = null;
                    if (result.recycled) {
                        result.reset(event, matrix, secondary);
                        return result;
                    }
                }
            }
        }

        return new TrackedTouchEvent(event, matrix, secondary);
    }

    /**
     * All setup, including obtaining the parent and updating the shared history, happens in reset.
     */
    public TrackedTouchEvent(MotionEvent event, Matrix matrix, boolean secondary) {
        this.reset(event, matrix, secondary);
    }

    Matrix2 getTransform() {
        return this.transform;
    }

    MotionEvent getEvent() {
        return this.event;
    }

    /**
     * Keeps the low byte, the action without the pointer index, so 0 is ACTION_DOWN and 1 is
     * ACTION_UP as tested in reset and isActionUp.
     */
    public int getAction() {
        return this.event.getAction() & 255;
    }

    float[] getPoints() {
        return this.points;
    }

    public float[] getPointerPoint(int pointer) {
        float[] points = new float[2];
        this.mapPointer(pointer, points);
        return points;
    }

    /**
     * Fills the caller's array with the raw pointer position, then maps it in place through
     * transform.
     */
    public float[] mapPointer(int pointer, float[] points) {
        points[0] = this.event.getX(pointer);
        points[1] = this.event.getY(pointer);
        this.transform.mapPoints(points);
        return points;
    }

    public int getPointerCount() {
        return this.event.getPointerCount();
    }

    public TrackedTouchEvent getParent() {
        return this.parent;
    }

    boolean isSecondary() {
        return this.secondary;
    }

    /**
     * A primary event defers to its secondary parent, which answers with the shared lastWasTap
     * flag.
     */
    public boolean isHandledByParent() {
        return this.secondary ? lastWasTap : this.parent.isHandledByParent();
    }

    public boolean isDoubleTapped() {
        return isDoubleTap;
    }

    public boolean hasPoints() {
        return this.points != null;
    }

    public boolean isHandled() {
        return this.handled;
    }

    /**
     * The raw pointer position goes through a pooled TransformedVector set up with the display
     * matrix, and the resulting absolute point is tested against the rect; finally returns the
     * vector to its pool even if contains throws.
     */
    public boolean isInside(int pointerIndex, BoundsRect afterDisplayRect, @Nullable Matrix2 originalDisplayMatrix) {
        TransformedVector vector = TransformedVector.obtain();

        boolean inside;
        try {
            vector.setTransformation(originalDisplayMatrix, 1, 1);
            vector.setDestination(this.event.getX(pointerIndex), this.event.getY(pointerIndex), 0.0F, 0.0F);
            inside = afterDisplayRect.contains(vector.getAbsoluteX(), vector.getAbsoluteY());
        } finally {
            vector.recycle();
        }

        return inside;
    }

    /**
     * Tests the first pointer with no display matrix.
     */
    public boolean isInside(BoundsRect afterDisplayRect) {
        return this.isInside(0, afterDisplayRect, null);
    }

    public boolean isActionUp() {
        return this.getAction() == 1;
    }

    /**
     * The event in screen coordinates: the secondary parent, built with the identity matrix.
     */
    public TrackedTouchEvent getScreenEvent() {
        return this.parent;
    }

    /**
     * True for the first event of a gesture (its down made the history baseline).
     */
    public boolean isStart() {
        return this.isHandled();
    }

    public boolean isRelease() {
        return this.isActionUp();
    }

    /**
     * The position of a pointer, in this event's coordinates.
     */
    public float[] getPosition(int pointer) {
        return this.getPointerPoint(pointer);
    }

    /**
     * Makes rotation and scale of the gesture turn around (x, y) instead of around the pointers'
     * centre; the position then does not move. Set again on every event that needs it.
     */
    public void setFixedCenterPoint(float x, float y) {
        this.fixedCenter = new float[]{x, y};
    }

    public void setOrigin(float x, float y) {
        this.setFixedCenterPoint(x, y);
    }

    /**
     * The difference of the gesture from its start (getDiff), as a StartValue. With a fixed centre
     * the angle and scale are those of the pointers' centre around it, and the offset is 0.
     */
    public StartValue obtainDifference() {
        TransformDiff diff = this.getDiff();
        // The pooled diff is copied into an unpooled StartValue and recycled at once, so the
        // returned value stays valid.
        StartValue value = StartValue.copyOf(diff);
        diff.recycle();
        // Example: fixed centre (0, 0), start centre (10, 0) and current centre (0, 20) give
        // distances 10 and 20, angleDiff 90, scale 2, distanceDiff 10 and baseDistance 20.
        if (this.fixedCenter != null) {
            float startDx = value.startX - this.fixedCenter[0];
            float startDy = value.startY - this.fixedCenter[1];
            float currentDx = value.currentX - this.fixedCenter[0];
            float currentDy = value.currentY - this.fixedCenter[1];
            float startDistance = (float) Math.hypot(startDx, startDy);
            float currentDistance = (float) Math.hypot(currentDx, currentDy);
            value.angleDiff = (float) Math.toDegrees(Math.atan2(currentDy, currentDx) - Math.atan2(startDy, startDx));
            // A start centre on the fixed point has distance 0, so scale falls back to 1 instead
            // of dividing by zero.
            value.scale = startDistance > 0f ? currentDistance / startDistance : 1f;
            value.distanceDiff = currentDistance - startDistance;
            value.baseDistance = currentDistance;
            value.xDiff = 0f;
            value.yDiff = 0f;
        }
        return value;
    }

    public StartValue obtainTransformDifference() {
        return this.obtainDifference();
    }

    /**
     * The same check with a pooled rect: whether the pointer, mapped back through the display
     * matrix, lies inside the rect.
     */
    public boolean isInside(int pointerIndex, RectF afterDisplayRect, @Nullable Matrix2 originalDisplayMatrix) {
        TransformedVector vector = TransformedVector.obtain();
        boolean inside;
        try {
            vector.setTransformation(originalDisplayMatrix, 1, 1);
            vector.setDestination(this.event.getX(pointerIndex), this.event.getY(pointerIndex), 0.0F, 0.0F);
            inside = afterDisplayRect.contains(vector.getAbsoluteX(), vector.getAbsoluteY());
        } finally {
            vector.recycle();
        }
        return inside;
    }

    @NonNull
    public TrackedTouchEvent.TransformDiff getDiff() {
        // Each call lets computeDiff refresh the latest positions and move the smoothed values one
        // more step, so extra calls for the same event shift the result.
        return this.secondary ? secondaryHistory.computeDiff(this) : primaryHistory.computeDiff(this);
    }

    /**
     * Clearing the smoothing array makes the next diff start unsmoothed, and capture stores the
     * current positions as the gesture's start; handled then marks this event as that start.
     */
    public final void releaseHistory() {
        if (this.secondary) {
            TransformHistory.secondaryPoints = null;
            secondaryHistory.capture(this);
            this.handled = true;
        } else {
            TransformHistory.primaryPoints = null;
            primaryHistory.capture(this);
            this.handled = true;
        }

    }

    /**
     * Order matters here. The parent is obtained first, so the secondary event's tap logic runs
     * before this one's. getDiff also runs before a down recaptures the baseline.
     */
    public final void reset(MotionEvent event, Matrix matrix, boolean secondary) {
        this.recycled = false;
        this.handled = false;
        this.points = null;
        this.secondary = secondary;
        if (secondary) {
            this.parent = this;
        } else {
            // Every non-secondary event gets a screen-coordinate parent built from the same
            // MotionEvent.
            this.parent = obtainInternal(event, IDENTITY_MATRIX, true);
        }

        this.event = event;
        // The Matrix2 survives pool reuse, and only its contents are replaced.
        if (this.transform == null) {
            this.transform = Matrix2.obtain();
        }

        this.transform.set(matrix);
        TrackedTouchEvent.TransformDiff diff = this.getDiff();
        // When lastTapTime is 0, this is the whole clock value, far above the 200 ms window.
        long tapTimeDiff = System.currentTimeMillis() - lastTapTime;
        switch (this.getAction()) {
            case 0:
                // Only screen events decide taps. A down arms a double tap if the last up was a
                // tap, no double tap is active and the down comes under 200 ms after the previous
                // down. Example: down at 1000 ms, up at 1100 (a tap), down at 1180 arms, and the
                // up at 1250 sets isDoubleTap.
                if (secondary) {
                    pendingDoubleTap = lastWasTap && !isDoubleTap && tapTimeDiff < 200L && diff.distanceDiff < 15.0F;
                }

                lastWasTap = false;
                isDoubleTap = false;
                this.releaseHistory();
                lastTapTime = System.currentTimeMillis();
                break;
            case 1:
                // With one pointer both history distances are 1, so distanceDiff is 0 and the 200
                // ms since the down alone decides the tap.
                if (secondary && tapTimeDiff < 200L && diff.distanceDiff < 15.0F) {
                    lastWasTap = true;
                    isDoubleTap = pendingDoubleTap;
                }
        }

        diff.recycle();
        // A multi-pointer event zeroes lastTapTime, so the next up or down falls outside the tap
        // window.
        if (this.getPointerCount() != 1) {
            lastTapTime = 0L;
        }

        // When the pointer count changes during a gesture, except on the up, the baseline is
        // recaptured so diffs never compare different pointer sets.
        if ((secondary ? secondaryHistory : primaryHistory).pointerCount() != this.getPointerCount() && !this.isActionUp()) {
            this.releaseHistory();
        }

    }

    public static float[] smoothPoints(float[] newPoints, float[] oldPoints) {
        return lerpPoints(newPoints, oldPoints);
    }

    /**
     * The point is mapped through the inverse transform into raw coordinates, which is what the
     * history stores; on the start event the baseline is recaptured so it includes the point.
     */
    public void setPoints(float x, float y) {
        this.points = new float[]{x, y};
        Matrix2 inverted = this.transform.obtainInverted();
        inverted.mapPoints(this.points);
        inverted.recycle();
        if (this.isHandled()) {
            this.releaseHistory();
        }

    }

    @Override
    public void setOwner(PoolItem next) {
        this.next = next;
    }

    @Override
    public PoolItem getOwner() {
        return this.next;
    }

    /**
     * Writes the gesture's current centre, in this event's coordinates, into points[0] and
     * points[1]; the old contents are ignored, and the array needs room for two values.
     */
    public float[] getTransformed(float[] points) {
        TrackedTouchEvent.TransformDiff invertedTransform = this.getDiff();
        TrackedTouchEvent.TransformDiff.applyTo(invertedTransform, points);
        invertedTransform.recycle();
        return points;
    }

    @Override
    public void recycle() {
        if (!this.recycled) {
            this.recycled = true;
            TrackedTouchEvent parent = this.parent;
            if (parent != null) {
                parent.recycle();
            }

            synchronized(POOL) {
                for(int i = 0; i < 6; ++i) {
                    if (POOL[i] == null) {
                        POOL[i] = this;
                        return;
                    }
                }
            }
        }

    }

    @Override
    public void clear() {
    }

    static {
        POOL = new TrackedTouchEvent[6];
        IDENTITY_MATRIX = new Matrix();
        lastTapTime = 0L;
        primaryHistory = new TransformHistory();
        secondaryHistory = new TransformHistory();
        lastWasTap = false;
        isDoubleTap = false;
        pendingDoubleTap = false;
    }

    /**
     * Gesture positions in raw event coordinates. For the two static histories, this object holds
     * the start captured by releaseHistory, and previous is refreshed by computeDiff with the
     * event being measured, so the pair gives start and latest positions.
     */
    public static class TransformHistory {
        /**
         * One [x, y] per pointer; in anchor mode, the first pointer is at 0 and the setPoints
         * anchor at 1.
         */
        public float[][] history = new float[1][2];
        public TransformHistory previous;
        public boolean singlePointer = false;
        public Matrix2 matrix = Matrix2.obtain();
        /**
         * Last smoothed [baseDistance, distanceDiff, scale] for each kind; null makes the next
         * diff start unsmoothed.
         */
        public static float[] primaryPoints;
        public static float[] secondaryPoints;

        public TransformHistory() {
        }

        /**
         * Refreshes previous first, so capturing a baseline also resets the latest positions. With
         * an anchor set, the first pointer is kept at index 0 and the anchor at index 1, even if
         * more pointers are down.
         */
        public void capture(TrackedTouchEvent event) {
            if (this.previous != null) {
                this.previous.capture(event);
            }

            this.singlePointer = event.hasPoints();
            this.history = new float[this.singlePointer ? 2 : event.getPointerCount()][];
            int count = Math.min(event.getPointerCount(), this.history.length);

            for(int i = 0; i < count; ++i) {
                if (this.history[i] == null) {
                    this.history[i] = new float[2];
                }

                this.history[i][0] = event.getEvent().getX(i);
                this.history[i][1] = event.getEvent().getY(i);
            }

            if (this.singlePointer) {
                this.history[1] = new float[]{event.getPoints()[0], event.getPoints()[1]};
            }

        }

        /**
         * The anchor in anchor mode, the midpoint of two entries, and otherwise the first pointer,
         * even with three or more pointers.
         */
        public float[] computeCenter() {
            if (this.singlePointer) {
                return new float[]{this.history[1][0], this.history[1][1]};
            } else if (this.history.length == 2) {
                return new float[]{(this.history[0][0] + this.history[1][0]) * 0.5F, (this.history[0][1] + this.history[1][1]) * 0.5F};
            } else {
                return new float[]{this.history[0][0], this.history[0][1]};
            }
        }

        /**
         * For example, entries (0, 0) and (3, 4) give 5; the result is never below 1, so the scale
         * division in computeDiff can't hit zero, and any other count gives 1.
         */
        public float computeDistance() {
            if (this.history.length == 2) {
                float a = this.history[0][0];
                float b = this.history[1][0];
                float c = this.history[0][1];
                float d = this.history[1][1];
                return Math.max((float)Math.sqrt((a - b) * (a - b) + (c - d) * (c - d)), 1.0F);
            } else {
                return 1.0F;
            }
        }

        /**
         * Angle of the line from the second mapped entry to the first, in degrees within [0, 360);
         * it is 0 unless there are exactly two entries.
         */
        public float computeAngle(Matrix transform) {
            if (this.history.length == 2) {
                float[] mapped = new float[]{this.history[0][0], this.history[0][1], this.history[1][0], this.history[1][1]};
                transform.mapPoints(mapped);
                float angle = (float)Math.toDegrees(Math.atan2((double)(mapped[1] - mapped[3]), (double)(mapped[0] - mapped[2])));
                angle = angle < 0.0F ? angle + 360.0F : angle;
                return angle;
            } else {
                return 0.0F;
            }
        }

        @MainThread
        @NonNull
        public TrackedTouchEvent.TransformDiff computeDiff(@NonNull TrackedTouchEvent event) {
            if (this.previous == null) {
                this.previous = new TransformHistory();
                this.previous.capture(event);
            } else if (event.getPointerCount() == this.previous.pointerCount()) {
                this.previous.capture(event);
            }

            this.matrix.set(event.getTransform());
            float[] center = this.computeCenter();
            float[] previousCenter = this.previous.computeCenter();
            float previousDistance = this.matrix.mapRadius(this.previous.computeDistance());
            float currentDistance = this.matrix.mapRadius(this.computeDistance());
            // Latest distance minus start distance, positive when the pointers spread apart.
            float distanceDiff = previousDistance - currentDistance;
            float angleDiff = this.previous.computeAngle(this.matrix) - this.computeAngle(this.matrix);
            this.matrix.mapPoints(previousCenter);
            this.matrix.mapPoints(center);
            // Holds [latest distance, change, latest/start ratio]; distances 100 at the start and
            // 150 now give a scale of 1.5. Outside anchor mode, these values are smoothed across
            // calls through the static arrays.
            float[] newPoints = new float[]{previousDistance, distanceDiff, previousDistance / currentDistance};
            if (!this.singlePointer) {
                if (event.isSecondary()) {
                    newPoints = TrackedTouchEvent.smoothPoints(newPoints, secondaryPoints);
                    secondaryPoints = newPoints;
                } else {
                    newPoints = TrackedTouchEvent.smoothPoints(newPoints, primaryPoints);
                    primaryPoints = newPoints;
                }
            }

            // Holds one latest pointer: the real pointer in anchor mode, otherwise the second
            // pointer, or NaN when only one entry exists.
            float lastX = this.previous.history.length > 1 ? (this.previous.singlePointer ? this.previous.history[0][0] : this.previous.history[1][0]) : Float.NaN;
            float lastY = this.previous.history.length > 1 ? (this.previous.singlePointer ? this.previous.history[0][1] : this.previous.history[1][1]) : Float.NaN;
            // xDiff and yDiff are the latest centre minus the start centre; currentX/Y receive the
            // latest centre and startX/Y the start centre.
            return TrackedTouchEvent.TransformDiff.obtain(newPoints[0], newPoints[1], angleDiff, previousCenter[0] - center[0], previousCenter[1] - center[1], newPoints[2], previousCenter[0], previousCenter[1], center[0], center[1], lastX, lastY);
        }

        /**
         * Anchor mode counts as one pointer, matching the single real pointer reported by the
         * event.
         */
        public int pointerCount() {
            return this.singlePointer ? 1 : this.history.length;
        }
    }

    /**
     * Pooled result of computeDiff that keeps up to 20 spare instances; every use in this class
     * recycles it right after reading it.
     */
    public static class TransformDiff implements PoolItem {
        public static final TrackedTouchEvent.TransformDiff[] POOL = new TrackedTouchEvent.TransformDiff[20];
        public float startY;
        public float startX;
        public float previousY;
        public float previousX;
        public float distanceDiff;
        public float angleDiff;
        public float xDiff;
        public float yDiff;
        public float scale;
        public float currentX;
        public float currentY;
        public volatile boolean recycled = false;
        public PoolItem next = null;
        public float baseDistance;

        public static TrackedTouchEvent.TransformDiff obtain(float baseDistance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            return obtainInternal(baseDistance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
        }

        /**
         * Uses the same scan as the outer pool: each non-null slot met is emptied, and the first
         * recycled instance has its flag cleared before init refills it.
         */
        public static TrackedTouchEvent.TransformDiff obtainInternal(float baseDistance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            synchronized(POOL) {
                for(int i = 0; i < 20; ++i) {
                    TrackedTouchEvent.TransformDiff result = POOL[i];
                    if (result != null) {
                        POOL[i] = null;
                        if (result.recycled) {
                            result.recycled = false;
                            return result.init(baseDistance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
                        }
                    }
                }
            }

            return (new TrackedTouchEvent.TransformDiff()).init(baseDistance, distanceDiff, angleDiff, xDiff, yDiff, scale, currentX, currentY, startX, startY, previousX, previousY);
        }

        public final void writeTo(float[] result) {
            result[0] = this.currentX;
            result[1] = this.currentY;
        }

        public final TrackedTouchEvent.TransformDiff init(float baseDistance, float distanceDiff, float angleDiff, float xDiff, float yDiff, float scale, float currentX, float currentY, float startX, float startY, float previousX, float previousY) {
            this.baseDistance = baseDistance;
            this.distanceDiff = distanceDiff;
            this.angleDiff = angleDiff;
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.currentX = currentX;
            this.currentY = currentY;
            this.startX = startX;
            this.startY = startY;
            this.previousX = previousX;
            this.previousY = previousY;
            return this;
        }

        @Override
        public void setOwner(PoolItem next) {
            this.next = next;
        }

        @Override
        public PoolItem getOwner() {
            return this.next;
        }

        /**
         * A second call does nothing; when all 20 slots are full, the object is not kept.
         */
        @Override
        public void recycle() {
            if (!this.recycled) {
                this.recycled = true;

                synchronized(POOL) {
                    for(int i = 0; i < 20; ++i) {
                        if (POOL[i] == null) {
                            POOL[i] = this;
                            return;
                        }
                    }
                }
            }

        }

        @Override
        public void clear() {
        }

        @Override
        public String toString() {
            return "TransformDiff{isRecycled=" + this.recycled + ", " + "distanceDiff=" + this.distanceDiff + ", " + "angleDiff=" + this.angleDiff + ", " + "xDiff=" + this.xDiff + ", " + "yDiff=" + this.yDiff + ", " + "scale=" + this.scale + ", " + "currentX=" + this.currentX + ", " + "currentY=" + this.currentY + ", " + "startX=" + this.startX + ", " + "startY=" + this.startY + '}';
        }

        public static void applyTo(TrackedTouchEvent.TransformDiff diff, float[] result) {
            diff.writeTo(result);
        }
    }

    /**
     * The difference of a gesture from its start, as the sprite layers read it: TransformDiff's
     * values, plus the scale change (scaleDiff) and the pointers' distance (distance).
     */
    public static class StartValue extends TransformDiff {
        /**
         * Built with new rather than from the pool, so the source diff can be recycled right after
         * copying.
         */
        public static StartValue copyOf(@NonNull TransformDiff diff) {
            StartValue value = new StartValue();
            value.init(diff.baseDistance, diff.distanceDiff, diff.angleDiff, diff.xDiff, diff.yDiff, diff.scale, diff.currentX, diff.currentY, diff.startX, diff.startY, diff.previousX, diff.previousY);
            return value;
        }

        /**
         * Returns scale, the latest-to-start ratio, where 1 means no change.
         */
        public float getScaleDiff() {
            return this.scale;
        }

        /**
         * The latest pointer distance, or, with a fixed centre, the current centre's distance from
         * that point.
         */
        public float getDistance() {
            return this.baseDistance;
        }
    }
}
