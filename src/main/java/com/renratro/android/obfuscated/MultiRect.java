/*
 * Extends RectF with optional constraints (a fixed aspect ratio, a minimum size and a limits rect)
 * and pools its instances. Most mutators write the raw edges and then call applyLimits, which
 * computes a target width and height from the constraints and rewrites the rect through
 * setSizeAtEdgeRaw, keeping one edge point or the center fixed while moveToClamped keeps the
 * position inside the limits. Instances come from the static POOL through the obtain factories and
 * return through recycle, guarded by the recycled and isPermanent flags; reset switches every
 * constraint off so a reused rect starts unconstrained. The static fit computes a centred
 * fit-inside or covering rect of one size within an area.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.fullstory.FS;

import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark;
import ly.img.android.pesdk.backend.model.constant.RectEdge;

public class MultiRect extends RectF implements PoolItem, Owner {
    /**
     * Builds an unpooled instance with the constructor and restores only the four edges from the
     * parcel.
     */
    @NonNull
    public static final Parcelable.Creator<MultiRect> CREATOR = new Parcelable.Creator<MultiRect>() {
        @Override
        public MultiRect createFromParcel(Parcel parcel) {
            MultiRect multiRect = new MultiRect();
            multiRect.readFromParcel(parcel);
            return multiRect;
        }

        @Override
        public MultiRect[] newArray(int i) {
            return new MultiRect[i];
        }
    };
    /**
     * Pool behind all obtain factories, built with MultiRect::new as its factory.
     */
    public static final Pool<MultiRect> POOL = new Pool<>(2000, MultiRect::new);
    /**
     * Null means no fixed ratio; when set, applyLimits forces width divided by height to this
     * value.
     */
    public Double aspectRatio = null;
    public boolean hasLimits = false;
    /**
     * applyLimits enforces minSize only while this is true; setMinSize sets both together.
     */
    public boolean hasMinSize;
    /**
     * A permanent rect refuses recycle() and only logs; reset clears the flag.
     */
    public boolean isPermanent = false;
    /**
     * Bounds the rect only while hasLimits is true; setLimits and setLimitsF copy into this
     * instance rather than keeping the caller's rect.
     */
    public RectF limits = new RectF();
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one; it is only the
     * reset value and has no effect until hasMinSize is set.
     */
    public float minSize = Float.MIN_VALUE;
    public Owner owner = null;
    /**
     * Set by recycle and cleared by reset, so a second recycle of the same instance logs an error
     * instead of pooling it twice.
     */
    public volatile boolean recycled = false;

    @Override // java.lang.Object
    public void finalize() throws Throwable {
        super.finalize();
        POOL.release(this);
    }

    /**
     * Resizes to f by f2 without enforcing constraints: it records the anchor point of rectEdge,
     * or the center when rectEdge is null, rebuilds the rect at the origin, then moves it so that
     * anchor returns to the recorded point. Example with null edge: 0,0-10,10 has center 5,5, and
     * size 20 by 4 ends as -5,3-15,7, unless moveToClamped shifts it inside the limits.
     */
    public final void setSizeAtEdgeRaw(@Nullable RectEdge rectEdge, float f, float f2) {
        float iGetPosX = rectEdge != null ? rectEdge.getPosX(this) : centerX();
        float iGetPosY = rectEdge != null ? rectEdge.getPosY(this) : centerY();
        ((RectF) this).left = 0.0f;
        ((RectF) this).right = f;
        ((RectF) this).top = 0.0f;
        ((RectF) this).bottom = f2;
        moveToEdge(rectEdge, iGetPosX, iGetPosY);
    }

    /**
     * Every RectF-style write in this class is followed by applyLimits(null), so the constraints
     * are enforced again around the center.
     */
    @Override // android.graphics.RectF
    public void set(float f, float f2, float f3, float f4) {
        super.set(f, f2, f3, f4);
        applyLimits(null);
    }

    @Override // android.graphics.RectF
    public void setEmpty() {
        super.setEmpty();
        applyLimits(null);
    }

    public boolean hasAspectRatio() {
        return this.aspectRatio != null;
    }

    public boolean isNonEmpty() {
        return !super.isEmpty();
    }

    @Override
    public void setOwner(Owner owner2) {
        this.owner = owner2;
    }

    /**
     * f == f is false only for NaN, so this rejects NaN as well as both infinities.
     */
    public static boolean isFinite(float f) {
        return f == f && !Float.isInfinite(f);
    }

    @NonNull
    public static MultiRect obtain() {
        return POOL.obtain();
    }

    @NonNull
    public static MultiRect obtainCopy(@NonNull MultiRect multiRect) {
        MultiRect multiRectObtain = obtain();
        // copyFrom brings over the edges and constraints but not isPermanent, recycled or owner.
        multiRectObtain.copyFrom(multiRect);
        return multiRectObtain;
    }

    @NonNull
    public static MultiRect obtainEmpty() {
        return obtainSized(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @NonNull
    public static MultiRect obtainFromRect(@NonNull Rect rect) {
        MultiRect multiRectObtain = obtain();
        multiRectObtain.set(rect);
        return multiRectObtain;
    }

    @NonNull
    public static MultiRect obtain(@NonNull RectF rectF) {
        return obtainFromRectF(rectF);
    }

    @NonNull
    public static MultiRect obtainFromRectF(@NonNull RectF rectF) {
        MultiRect multiRectObtain = obtain();
        multiRectObtain.set(rectF);
        return multiRectObtain;
    }

    @NonNull
    public static MultiRect obtainMarked(@Nullable RecyclerMark recyclerMark) {
        return POOL.obtainMarked(recyclerMark);
    }

    @NonNull
    public static MultiRect obtainMarkedCopy(@Nullable RecyclerMark recyclerMark, @NonNull MultiRect multiRect) {
        MultiRect multiRectObtainMarked = obtainMarked(recyclerMark);
        multiRectObtainMarked.copyFrom(multiRect);
        return multiRectObtainMarked;
    }

    @NonNull
    public static MultiRect obtainMarkedSized(@Nullable RecyclerMark recyclerMark, float f, float f2, float f3, float f4) {
        MultiRect multiRectObtainMarked = obtainMarked(recyclerMark);
        multiRectObtainMarked.set(f, f2, f3, f4);
        return multiRectObtainMarked;
    }

    @NonNull
    public static MultiRect obtainMarkedSizedInts(@Nullable RecyclerMark recyclerMark, int i, int i2, int i3, int i4) {
        return obtainMarkedSized(recyclerMark, (float) i, (float) i2, (float) i3, (float) i4);
    }

    @NonNull
    public static MultiRect obtainPermanent() {
        MultiRect multiRectA = POOL.obtain();
        multiRectA.isPermanent = true;
        return multiRectA;
    }

    @NonNull
    public static MultiRect obtainPermanentSized(float f, float f2, float f3, float f4) {
        MultiRect multiRectObtainSized = obtainSized(f, f2, f3, f4);
        multiRectObtainSized.isPermanent = true;
        return multiRectObtainSized;
    }

    @NonNull
    public static MultiRect obtainSized(float f, float f2, float f3, float f4) {
        MultiRect multiRectObtain = obtain();
        multiRectObtain.set(f, f2, f3, f4);
        return multiRectObtain;
    }

    @NonNull
    public static MultiRect obtainSizedInts(int i, int i2, int i3, int i4) {
        return obtainSized((float) i, (float) i2, (float) i3, (float) i4);
    }

    /**
     * Returns 0 instead of dividing when either side is zero; e.g. 200 by 100 gives 2.0. Inverted
     * edges make a side negative and the ratio negative.
     */
    public double currentAspect() {
        if (width() == 0.0f || height() == 0.0f) {
            return 0.0d;
        }
        return ((double) width()) / ((double) height());
    }

    public double getAspectRatio() {
        // A fixed aspectRatio takes precedence over the measured ratio.
        return hasAspectRatio() ? this.aspectRatio.doubleValue() : currentAspect();
    }

    public float getBottom() {
        return ((RectF) this).bottom;
    }

    public float getHeight() {
        return height();
    }

    public float getLeft() {
        return ((RectF) this).left;
    }

    @Size(2)
    public float[] getPos(@NonNull RectEdge rectEdge) {
        return rectEdge.getPos(this);
    }

    public float getRight() {
        return ((RectF) this).right;
    }

    /**
     * Writes only the field; no constraints are enforced until a later call such as refreshBounds
     * runs set.
     */
    public void setLeft(float left) {
        ((RectF) this).left = left;
    }

    public void setRight(float right) {
        ((RectF) this).right = right;
    }

    public float getTop() {
        return ((RectF) this).top;
    }

    public float getWidth() {
        return width();
    }

    @Override
    public void onReset() {
    }

    /**
     * Only the four edges come from the parcel; applyLimits then enforces whatever constraints
     * this instance already holds.
     */
    @Override // android.graphics.RectF
    public void readFromParcel(@NonNull Parcel parcel) {
        super.readFromParcel(parcel);
        applyLimits(null);
    }

    /**
     * A rect with the given left, top, right and bottom.
     */
    @NonNull
    public static MultiRect obtain(int left, int top, int right, int bottom) {
        return obtainSizedInts(left, top, right, bottom);
    }

    /**
     * A rect of width x height fitted into fitWidth x fitHeight, centred, at the origin.
     */
    @NonNull
    public static MultiRect obtainFitted(double width, double height, float fitWidth, float fitHeight) {
        return fitInto(obtain(), width, height, fitWidth, fitHeight);
    }

    /**
     * Same as obtainMarked: the rect goes back to the pool with the mark.
     */
    @NonNull
    public static MultiRect obtainIn(@Nullable RecyclerMark recyclerMark) {
        return obtainMarked(recyclerMark);
    }

    @NonNull
    public static MultiRect obtainRecycledWith(@Nullable RecyclerMark recyclerMark) {
        return obtainMarked(recyclerMark);
    }

    /**
     * Same as obtainFromRectF: a pooled copy of the rect.
     */
    @NonNull
    public static MultiRect obtainCopyOf(@NonNull RectF rectF) {
        return obtainFromRectF(rectF);
    }

    /**
     * Same as fit: a rect of width x height fitted into areaWidth x areaHeight (inside when
     * inside is true, else covering it), centred, written into target.
     */
    @NonNull
    /**
     * A new rect of the size, scaled to fit inside the area and centred in it (the camera view
     * places its preview with it).
     */
    public static MultiRect generateCenteredRect(double width, double height, double areaWidth, double areaHeight) {
        return generateCenteredRect(obtain(), width, height, areaWidth, areaHeight, true);
    }

    public static MultiRect generateCenteredRect(@NonNull MultiRect target, double width, double height, double areaWidth, double areaHeight, boolean inside) {
        return fit(target, width, height, areaWidth, areaHeight, inside);
    }

    public float getMinX() {
        return ((RectF) this).left;
    }

    public float getMaxX() {
        return ((RectF) this).right;
    }

    public float getMinY() {
        return ((RectF) this).top;
    }

    public float getMaxY() {
        return ((RectF) this).bottom;
    }

    /**
     * Same as currentAspect(): width over height, 0 for an empty side.
     */
    public double getAspect() {
        return currentAspect();
    }

    /**
     * Grows the rect by margin on every side.
     */
    public MultiRect addMargin(float margin) {
        return expand(margin);
    }

    /**
     * Alias of expand(margin).
     */
    public MultiRect outset(float margin) {
        return expand(margin);
    }

    /**
     * Grows the rect by its own amount on each side.
     */
    public MultiRect outset(float left, float top, float right, float bottom) {
        return expandSides(left, top, right, bottom);
    }

    public void assignFrom(@NonNull MultiRect multiRect) {
        copyFrom(multiRect);
    }

    /**
     * Scales all four sides by factor (around the origin).
     */
    public MultiRect scaleFromOrigin(float factor) {
        return multiply(factor);
    }

    public MultiRect writePoints(@NonNull float[] points) {
        return toPoints(points);
    }

    public float currentBottom() {
        return getBottom();
    }

    public float currentHeight() {
        return getHeight();
    }

    public float currentLeft() {
        return getLeft();
    }

    public float currentRight() {
        return getRight();
    }

    public float currentTop() {
        return getTop();
    }

    public float currentWidth() {
        return getWidth();
    }

    @NonNull
    public static MultiRect obtain(float left, float top, float right, float bottom) {
        return obtainSized(left, top, right, bottom);
    }

    /**
     * Unlike the float overload, the doubles are a size and an area: a d by d2 rect is fitted
     * inside d3 by d4 and centred, not taken as edges.
     */
    public static MultiRect obtain(double d, double d2, double d3, double d4) {
        return fitInto(obtain(), d, d2, d3, d4);
    }

    /**
     * Keeps the size and puts the center on f,f2, but moveToClamped may push it back inside the
     * limits, so the center can end elsewhere. Example: a 10 by 10 rect centred on 3,3 with limits
     * starting at 0,0 ends at 0,0-10,10.
     */
    public MultiRect centerOn(float f, float f2) {
        moveToClamped(f - (width() / 2.0f), f2 - (height() / 2.0f));
        return this;
    }

    /**
     * Each clamp method writes one edge, capped at the matching limit edge while limits are on;
     * the aspect ratio and minimum size are not enforced again.
     */
    public MultiRect clampBottom(float f) {
        ((RectF) this).bottom = this.hasLimits ? Math.min(f, this.limits.bottom) : f;
        return this;
    }

    public MultiRect clampLeft(float f) {
        ((RectF) this).left = this.hasLimits ? Math.max(f, this.limits.left) : f;
        return this;
    }

    public MultiRect clampRight(float f) {
        ((RectF) this).right = this.hasLimits ? Math.min(f, this.limits.right) : f;
        return this;
    }

    public MultiRect clampTop(float f) {
        ((RectF) this).top = this.hasLimits ? Math.max(f, this.limits.top) : f;
        return this;
    }

    /**
     * With f of 0 the edges become infinite or NaN, and applyLimits then does nothing because the
     * edges are no longer finite.
     */
    public MultiRect divide(float f) {
        ((RectF) this).top /= f;
        ((RectF) this).left /= f;
        ((RectF) this).right /= f;
        ((RectF) this).bottom /= f;
        applyLimits(null);
        return this;
    }

    public MultiRect grow(float f) {
        return expand(f);
    }

    /**
     * Example: with limits 0,0-10,10, the rect 0,0-10,10 expanded by 2 is -2,-2-12,12 before
     * applyLimits, which caps each side at the limits size and recentres it, ending at 0,0-10,10
     * again.
     */
    public MultiRect expand(float f) {
        ((RectF) this).top -= f;
        ((RectF) this).left -= f;
        ((RectF) this).right += f;
        ((RectF) this).bottom += f;
        applyLimits(null);
        return this;
    }

    @Override // android.graphics.RectF
    public void inset(float f, float f2) {
        super.inset(f, f2);
        applyLimits(null);
    }

    @Override // android.graphics.RectF
    public boolean intersect(float f, float f2, float f3, float f4) {
        // super.intersect only changes this rect when the two overlap; applyLimits runs either
        // way.
        boolean zIntersect = super.intersect(f, f2, f3, f4);
        applyLimits(null);
        return zIntersect;
    }

    /**
     * Strict comparisons mean rects that only share an edge do not count; unlike intersect,
     * neither rect is changed.
     */
    public boolean intersects(@NonNull MultiRect multiRect) {
        return multiRect.getLeft() < ((RectF) this).right && ((RectF) this).left < multiRect.getRight() && multiRect.getTop() < ((RectF) this).bottom && ((RectF) this).top < multiRect.getBottom();
    }

    /**
     * With limits on, dx and dy are shortened so the rect stops at a limit edge instead of
     * crossing it; e.g. right at 90, limits right at 100 and dx 20 move it by 10.
     */
    @Override // android.graphics.RectF
    public void offset(float f, float f2) {
        if (this.hasLimits) {
            float f3 = ((RectF) this).right + f;
            RectF rectF = this.limits;
            if (f3 > rectF.right) {
                f = rectF.right - ((RectF) this).right;
            } else if (((RectF) this).left + f < rectF.left) {
                f = rectF.left - ((RectF) this).left;
            }
            if (((RectF) this).bottom + f2 > rectF.bottom) {
                f2 = rectF.bottom - ((RectF) this).bottom;
            } else if (((RectF) this).top + f2 < rectF.top) {
                f2 = rectF.top - ((RectF) this).top;
            }
        }
        super.offset(f, f2);
        applyLimits(null);
    }

    @Override // android.graphics.RectF
    public void offsetTo(float f, float f2) {
        moveToClamped(f, f2);
        applyLimits(null);
    }

    @Override
    public Owner owner() {
        return this.owner;
    }

    /**
     * Only the first recycle of a non-permanent rect reaches the pool; permanent rects and
     * repeated calls just log through FS.log_e and leave the instance unchanged.
     */
    @Override
    public void recycle() {
        if (this.isPermanent) {
            FS.log_e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, " + Diagnostics.stackTrace());
        } else if (!this.recycled) {
            this.recycled = true;
            POOL.recycle(this);
        } else {
            FS.log_e("IllegalState", "MultiRect already recycled, " + Diagnostics.callerInfo());
        }
    }

    /**
     * Restores default edges and constraints for reuse; limits keeps its old values but is ignored
     * while hasLimits is false, and owner is not cleared.
     */
    @Override
    public void reset() {
        ((RectF) this).top = 0.0f;
        ((RectF) this).left = 0.0f;
        ((RectF) this).right = 0.0f;
        ((RectF) this).bottom = 0.0f;
        this.recycled = false;
        this.minSize = Float.MIN_VALUE;
        this.hasLimits = false;
        this.hasMinSize = false;
        this.aspectRatio = null;
        this.isPermanent = false;
    }

    /**
     * Floors left and top and ceils right and bottom so the result covers the original, e.g.
     * 0.4,0.6-9.2,9.9 becomes 0,0-10,10; setInts then enforces the constraints.
     */
    public void roundOut() {
        setInts((int) Math.floor((double) ((RectF) this).left), (int) Math.floor((double) ((RectF) this).top), (int) Math.ceil((double) ((RectF) this).right), (int) Math.ceil((double) ((RectF) this).bottom));
    }

    @Override // android.graphics.RectF
    public void set(@NonNull RectF rectF) {
        super.set(rectF);
        applyLimits(null);
    }

    /**
     * fitAspect runs before the field changes, so its own set enforces the previous ratio; the new
     * ratio is enforced by the final applyLimits.
     */
    public MultiRect setAspectRatio(double d) {
        fitAspect(d);
        this.aspectRatio = Double.valueOf(d);
        applyLimits(null);
        return this;
    }

    /**
     * Keeps top fixed and passes TOP_LEFT so applyLimits resizes around that corner instead of the
     * center.
     */
    public void setHeight(float f) {
        ((RectF) this).bottom = ((RectF) this).top + f;
        applyLimits(RectEdge.TOP_LEFT);
    }

    /**
     * A null rect switches limits off while keeping the old values unused; otherwise the integer
     * bounds are copied into limits.
     */
    public MultiRect setLimits(@Nullable Rect rect) {
        boolean z = true;
        if (rect == null) {
            z = false;
        }
        this.hasLimits = z;
        if (z) {
            this.limits.set(rect);
        }
        applyLimits(null);
        return this;
    }

    public MultiRect setLimitsF(@Nullable RectF rectF) {
        boolean z = rectF != null;
        this.hasLimits = z;
        if (z) {
            this.limits.set(rectF);
        }
        applyLimits(null);
        return this;
    }

    /**
     * Without a ratio minSize is a floor for each side separately; with a ratio it is compared
     * with the shorter side (see applyLimits).
     */
    public MultiRect setMinSize(float f) {
        this.minSize = f;
        this.hasMinSize = true;
        applyLimits(null);
        return this;
    }

    @Override // android.graphics.RectF
    public void union(float f, float f2) {
        super.union(f, f2);
        applyLimits(null);
    }

    /**
     * super.set skips this class's set, so applyLimits runs once, after every constraint field has
     * been copied.
     */
    public void copyFrom(@NonNull MultiRect multiRect) {
        super.set(multiRect);
        this.minSize = multiRect.minSize;
        this.hasLimits = multiRect.hasLimits;
        this.limits.set(multiRect.limits);
        this.hasMinSize = multiRect.hasMinSize;
        this.aspectRatio = multiRect.aspectRatio;
        applyLimits(null);
    }

    /**
     * Reshapes around the current center, keeping the shorter side's length: for d above 1 it
     * becomes the height, otherwise the width. Example: 100 by 60 centred at 50,30 with d of 2
     * keeps height 60 and gets width 120, giving -10,0-110,60.
     */
    public void fitAspect(double d) {
        double dMin = (double) Math.min(width(), height());
        double dCenterX = (double) centerX();
        double dCenterY = (double) centerY();
        double halfHeight;
        double halfWidth;
        if (d > 1.0d) {
            halfHeight = dMin / 2.0d;
            halfWidth = d * halfHeight;
        } else {
            halfWidth = dMin / 2.0d;
            halfHeight = halfWidth / d;
        }
        set((float) (dCenterX - halfWidth), (float) (dCenterY - halfHeight), (float) (dCenterX + halfWidth), (float) (dCenterY + halfHeight));
    }

    @Override // android.graphics.RectF
    public boolean intersect(@NonNull RectF rectF) {
        boolean zIntersect = super.intersect(rectF);
        applyLimits(null);
        return zIntersect;
    }

    @NonNull
    public MultiRect moveCenterTo(float f, float f2) {
        centerOn(f, f2);
        applyLimits(null);
        return this;
    }

    public MultiRect scaleCenter(float f) {
        scaleCenter(f, f);
        applyLimits(null);
        return this;
    }

    /**
     * Argument order: f is the height and f2 the width, swapped into setSizeAtEdgeRaw's width,
     * height order.
     */
    public void setSizeAtEdge(float f, float f2, @Nullable RectEdge rectEdge) {
        setSizeAtEdgeRaw(rectEdge, f2, f);
        applyLimits(rectEdge);
    }

    @Override // android.graphics.RectF
    public void union(@NonNull RectF rectF) {
        super.union(rectF);
        applyLimits(null);
    }

    /**
     * Passes the current edges through set, so edges written directly, e.g. by setLeft or
     * setRight, get the constraints enforced.
     */
    public void refreshBounds() {
        set(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Moves only the edges named by rectEdge, f for x and f2 for y, then anchors applyLimits on
     * the opposite edge so that side stays in place while the constraints resize the rect.
     */
    @NonNull
    public MultiRect setEdgeCoords(@NonNull RectEdge rectEdge, float f, float f2) {
        switch (rectEdge) {
            case TOP_LEFT:
                ((RectF) this).left = f;
                ((RectF) this).top = f2;
                break;
            case TOP_RIGHT:
                ((RectF) this).right = f;
                ((RectF) this).top = f2;
                break;
            case BOTTOM_RIGHT:
                ((RectF) this).right = f;
                ((RectF) this).bottom = f2;
                break;
            case BOTTOM_LEFT:
                ((RectF) this).left = f;
                ((RectF) this).bottom = f2;
                break;
            case TOP:
                ((RectF) this).top = f2;
                break;
            case LEFT:
                ((RectF) this).left = f;
                break;
            case RIGHT:
                ((RectF) this).right = f;
                break;
            case BOTTOM:
                ((RectF) this).bottom = f2;
                break;
            default:
                break;
        }
        applyLimits(rectEdge.opposite());
        return this;
    }

    @NonNull
    public MultiRect setEdgePosition(@NonNull RectEdge rectEdge, float f, float f2) {
        // Translates without resizing so the point of rectEdge lands on f,f2, then enforces the
        // constraints anchored on that same edge.
        moveToEdge(rectEdge, f, f2);
        applyLimits(rectEdge);
        return this;
    }

    @Override // android.graphics.RectF
    public boolean setIntersect(@NonNull RectF rectF, @NonNull RectF rectF2) {
        boolean intersect = super.setIntersect(rectF, rectF2);
        applyLimits(null);
        return intersect;
    }

    public void setInts(int i, int i2, int i3, int i4) {
        set((float) i, (float) i2, (float) i3, (float) i4);
    }

    @NonNull
    public static MultiRect fitInts(@NonNull MultiRect multiRect, int i, int i2, int i3, int i4, boolean z) {
        return fit(multiRect, i, i2, i3, i4, z);
    }

    /**
     * f widens left and right, f2 top and bottom.
     */
    public MultiRect expand(float f, float f2) {
        ((RectF) this).top -= f2;
        ((RectF) this).left -= f;
        ((RectF) this).right += f;
        ((RectF) this).bottom += f2;
        applyLimits(null);
        return this;
    }

    /**
     * Scales every coordinate about the origin, not the center; e.g. 10,10-20,20 times 2 becomes
     * 20,20-40,40.
     */
    public MultiRect multiply(float f) {
        ((RectF) this).top *= f;
        ((RectF) this).left *= f;
        ((RectF) this).right *= f;
        ((RectF) this).bottom *= f;
        applyLimits(null);
        return this;
    }

    /**
     * Rounds each edge to the nearest integer without running applyLimits.
     */
    public void round() {
        ((RectF) this).left = (float) Math.round(((RectF) this).left);
        ((RectF) this).top = (float) Math.round(((RectF) this).top);
        ((RectF) this).right = (float) Math.round(((RectF) this).right);
        ((RectF) this).bottom = (float) Math.round(((RectF) this).bottom);
    }

    /**
     * Scales width by f and height by f2 around the current center. Example: 0,0-10,20 with 2 and
     * 0.5 becomes -5,5-15,15.
     */
    @NonNull
    public MultiRect scaleCenter(float f, float f2) {
        float fWidth = (width() / 2.0f) * f;
        float fHeight = (height() / 2.0f) * f2;
        float fCenterX = centerX();
        float fCenterY = centerY();
        ((RectF) this).top = fCenterY - fHeight;
        ((RectF) this).left = fCenterX - fWidth;
        ((RectF) this).right = fCenterX + fWidth;
        ((RectF) this).bottom = fCenterY + fHeight;
        applyLimits(null);
        return this;
    }

    /**
     * Moves the top-left to f,f2 keeping the size; with limits on, the left and top limit edges
     * are tested before the right and bottom ones. Example: width 30, limits 0 to 100 and f of 80
     * give 70.
     */
    public final void moveToClamped(float f, float f2) {
        if (this.hasLimits) {
            if (f < this.limits.left) {
                f = this.limits.left;
            } else if (width() + f > this.limits.right) {
                f = this.limits.right - width();
            }
            if (f2 < this.limits.top) {
                f2 = this.limits.top;
            } else if (height() + f2 > this.limits.bottom) {
                f2 = this.limits.bottom - height();
            }
        }
        super.offsetTo(f, f2);
    }

    public MultiRect setEdgeCoordsArray(@NonNull RectEdge rectEdge, @NonNull @Size(2) float[] fArr) {
        setEdgeCoords(rectEdge, fArr[0], fArr[1]);
        return this;
    }

    /**
     * The outward-rounded bounds go into a Rect from RectRecycler; this rect is left unchanged.
     */
    @NonNull
    public Rect roundOutRect() {
        Rect rectObtainEmpty = RectRecycler.obtainEmpty();
        super.roundOut(rectObtainEmpty);
        return rectObtainEmpty;
    }

    public MultiRect toPoints(@NonNull float[] fArr) {
        return toPoints(fArr, false);
    }

    @NonNull
    public Rect roundRect() {
        Rect rectObtainEmpty = RectRecycler.obtainEmpty();
        super.round(rectObtainEmpty);
        return rectObtainEmpty;
    }

    @Override // android.graphics.RectF
    public void set(@NonNull Rect rect) {
        super.set(rect);
        applyLimits(null);
    }

    /**
     * Writes the corners as x,y pairs in the order left-top, left-bottom, right-top, right-bottom;
     * with z the two y values of each x swap, flipping the result vertically. fArr needs at least
     * 8 entries.
     */
    @NonNull
    public MultiRect toPoints(@NonNull float[] fArr, boolean z) {
        fArr[0] = ((RectF) this).left;
        fArr[1] = z ? ((RectF) this).bottom : ((RectF) this).top;
        fArr[2] = ((RectF) this).left;
        fArr[3] = z ? ((RectF) this).top : ((RectF) this).bottom;
        fArr[4] = ((RectF) this).right;
        fArr[5] = z ? ((RectF) this).bottom : ((RectF) this).top;
        fArr[6] = ((RectF) this).right;
        fArr[7] = z ? ((RectF) this).top : ((RectF) this).bottom;
        return this;
    }

    @Override // android.graphics.RectF
    public void union(float f, float f2, float f3, float f4) {
        super.union(f, f2, f3, f4);
        applyLimits(null);
    }

    @NonNull
    public static MultiRect fitInto(@NonNull MultiRect multiRect, double d, double d2, double d3, double d4) {
        return fit(multiRect, d, d2, d3, d4, true);
    }

    public final void moveToEdge(@Nullable RectEdge rectEdge, float f, float f2) {
        float fWidth = width();
        float fHeight = height();
        if (rectEdge == null) {
            centerOn(f, f2);
            return;
        }
        switch (rectEdge) {
            case TOP_LEFT:
                moveToClamped(f, f2);
                return;
            case TOP_RIGHT:
                moveToClamped(f - fWidth, f2);
                return;
            case BOTTOM_RIGHT:
                moveToClamped(f - fWidth, f2 - fHeight);
                return;
            case BOTTOM_LEFT:
                moveToClamped(f, f2 - fHeight);
                return;
            case TOP:
                moveToClamped(f - (fWidth / 2.0f), f2);
                return;
            case LEFT:
                moveToClamped(f, f2 - (fHeight / 2.0f));
                return;
            case RIGHT:
                moveToClamped(f - fWidth, f2 - (fHeight / 2.0f));
                return;
            case BOTTOM:
                moveToClamped(f - (fWidth / 2.0f), f2 - fHeight);
                return;
            default:
                throw new RuntimeException("Edge: " + rectEdge.name() + " not supported by iSetEdgeOffset()");
        }
    }

    public MultiRect expandSides(float f, float f2, float f3, float f4) {
        ((RectF) this).top -= f2;
        ((RectF) this).left -= f;
        ((RectF) this).right += f3;
        ((RectF) this).bottom += f4;
        applyLimits(null);
        return this;
    }

    /**
     * Same eight-value layout as toPoints, with the corners reordered for rotations of exactly 90,
     * 180 or 270; any other angle, such as -90 or 360, writes nothing.
     */
    public MultiRect toPointsRotated(@NonNull float[] fArr, boolean z, int i) {
        if (i == 0) {
            return toPoints(fArr, z);
        } else if (i != 90) {
            if (i == 180) {
                fArr[0] = ((RectF) this).right;
                fArr[1] = z ? ((RectF) this).top : ((RectF) this).bottom;
                fArr[2] = ((RectF) this).right;
                fArr[3] = z ? ((RectF) this).bottom : ((RectF) this).top;
                fArr[4] = ((RectF) this).left;
                fArr[5] = z ? ((RectF) this).top : ((RectF) this).bottom;
                fArr[6] = ((RectF) this).left;
                fArr[7] = z ? ((RectF) this).bottom : ((RectF) this).top;
            } else if (i == 270) {
                fArr[0] = ((RectF) this).left;
                fArr[1] = z ? ((RectF) this).top : ((RectF) this).bottom;
                fArr[2] = ((RectF) this).right;
                fArr[3] = z ? ((RectF) this).top : ((RectF) this).bottom;
                fArr[4] = ((RectF) this).left;
                fArr[5] = z ? ((RectF) this).bottom : ((RectF) this).top;
                fArr[6] = ((RectF) this).right;
                fArr[7] = z ? ((RectF) this).bottom : ((RectF) this).top;
            }
        } else {
            fArr[0] = ((RectF) this).right;
            fArr[1] = z ? ((RectF) this).top : ((RectF) this).bottom;
            fArr[2] = ((RectF) this).left;
            fArr[3] = z ? ((RectF) this).top : ((RectF) this).bottom;
            fArr[4] = ((RectF) this).right;
            fArr[5] = z ? ((RectF) this).bottom : ((RectF) this).top;
            fArr[6] = ((RectF) this).left;
            fArr[7] = z ? ((RectF) this).bottom : ((RectF) this).top;
        }
        return this;
    }

    /**
     * Writes the corners clockwise from the top-left: left-top, right-top, right-bottom,
     * left-bottom.
     */
    @Size(8)
    public void swapCorners(@Size(8) @NonNull float[] fArr) {
        fArr[0] = ((RectF) this).left;
        fArr[1] = ((RectF) this).top;
        fArr[2] = ((RectF) this).right;
        fArr[3] = ((RectF) this).top;
        fArr[4] = ((RectF) this).right;
        fArr[5] = ((RectF) this).bottom;
        fArr[6] = ((RectF) this).left;
        fArr[7] = ((RectF) this).bottom;
    }

    @NonNull
    public MultiRect transformWith(@NonNull Matrix2 matrix2) {
        matrix2.mapRect(this);
        return this;
    }

    // Enforces aspect ratio, minimum size and limits, keeping the given edge (or the center) in place.
    public final void applyLimits(@Nullable RectEdge rectEdge) {
        // Non-finite edges skip all enforcement. targetWidth starts as minSize and serves as that
        // minimum below until it is reassigned.
        if (isFinite(((RectF) this).top) && isFinite(((RectF) this).left) && isFinite(((RectF) this).right) && isFinite(((RectF) this).bottom)) {
            double targetWidth = (double) this.minSize;
            double targetHeight;
            // With a ratio: one side is first shrunk so width over height equals aspectRatio, then
            // the shorter side is raised to minSize with the other scaled, then both are scaled
            // down to fit the limits. Example: 200 by 100 with ratio 1 becomes 100 by 100, with
            // minSize 150 then 150 by 150, and with limits 120 wide by 80 high ends at 80 by 80.
            if (hasAspectRatio()) {
                double fittedWidth = (double) width();
                targetHeight = (double) height();
                double currentRatio = fittedWidth / targetHeight;
                if (this.aspectRatio.doubleValue() > currentRatio) {
                    targetHeight = fittedWidth / this.aspectRatio.doubleValue();
                } else if (this.aspectRatio.doubleValue() < currentRatio) {
                    fittedWidth = this.aspectRatio.doubleValue() * targetHeight;
                }
                if (this.hasMinSize) {
                    if (this.aspectRatio.doubleValue() >= 1.0d && targetHeight < targetWidth) {
                        double scaledWidth = this.aspectRatio.doubleValue() * targetWidth;
                        targetHeight = targetWidth;
                        targetWidth = scaledWidth;
                    } else if (this.aspectRatio.doubleValue() <= 1.0d && fittedWidth < targetWidth) {
                        targetHeight = targetWidth / this.aspectRatio.doubleValue();
                    } else {
                        targetWidth = fittedWidth;
                    }
                } else {
                    targetWidth = fittedWidth;
                }
                if (this.hasLimits) {
                    double limitWidth = (double) this.limits.width();
                    double limitHeight = (double) this.limits.height();
                    double limitRatio = limitWidth / limitHeight;
                    if (this.aspectRatio.doubleValue() >= limitRatio && targetWidth > limitWidth) {
                        targetHeight = limitWidth / this.aspectRatio.doubleValue();
                        targetWidth = limitWidth;
                    } else if (this.aspectRatio.doubleValue() <= limitRatio && targetHeight > limitHeight) {
                        targetWidth = limitHeight * this.aspectRatio.doubleValue();
                        targetHeight = limitHeight;
                    }
                }
            } else {
                // Without a ratio, each side goes to Interpolation.clamp with minSize and the
                // matching limits size, or uses only the one constraint that is on; with neither,
                // the method returns before touching the rect.
                boolean hasLimits = this.hasLimits;
                if (hasLimits && this.hasMinSize) {
                    double clampedWidth = Interpolation.clamp(width(), targetWidth, this.limits.width());
                    targetHeight = Interpolation.clamp(height(), targetWidth, this.limits.height());
                    targetWidth = clampedWidth;
                } else if (this.hasMinSize) {
                    double maxWidth = Math.max(width(), targetWidth);
                    targetHeight = Math.max(height(), targetWidth);
                    targetWidth = maxWidth;
                } else {
                    if (!hasLimits) {
                        return;
                    }
                    targetWidth = Math.min(width(), this.limits.width());
                    targetHeight = Math.min(height(), this.limits.height());
                }
            }
            // setSizeAtEdgeRaw also repositions the rect within the limits through moveToClamped,
            // and it writes fields directly, so this does not loop back here.
            setSizeAtEdgeRaw(rectEdge, (float) targetWidth, (float) targetHeight);
        }
    }

    /**
     * Scales a d by d2 size so one axis matches the d3 by d4 area and centres it on the other
     * axis; z true fits inside because the smaller scale wins, false covers the area with the
     * larger one. Example: 200 by 100 into 100 by 100 inside gives d6 0.5 and d7 1, so
     * 0,25-100,75; covering gives -50,0-150,100.
     */
    @NonNull
    public static MultiRect fit(@NonNull MultiRect multiRect, double d, double d2, double d3, double d4, boolean z) {
        double d6 = d3 / d;
        double d7 = d4 / d2;
        // Scaling is skipped only when both ratios are positive infinity, such as a zero source
        // size with a positive area, and the size is kept as given.
        if (d6 != Double.POSITIVE_INFINITY || d7 != Double.POSITIVE_INFINITY) {
            if (z == (d6 <= d7)) {
                d2 = (d3 * d2) / d;
                d = d3;
            } else {
                d = (d4 * d) / d2;
                d2 = d4;
            }
        }
        double offsetX = 0.0d;
        double offsetY;
        // The axis that matches the area gets offset 0; if neither matches exactly, both axes are
        // centred.
        if (d == d3) {
            offsetY = (d4 - d2) / 2.0d;
        } else if (d2 == d4) {
            offsetY = 0.0d;
            offsetX = (d3 - d) / 2.0d;
        } else {
            offsetX = (d3 - d) / 2.0d;
            offsetY = (d4 - d2) / 2.0d;
        }
        multiRect.set((float) offsetX, (float) offsetY, (float) (offsetX + d), (float) (offsetY + d2));
        return multiRect;
    }
}
