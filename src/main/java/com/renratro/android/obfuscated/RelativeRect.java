/*
 * Represents a rectangle as four edges expressed as fractions of a reference box, together with
 * that box's origin, size and aspect ratio. The setters and constructors first record a reference
 * from a Rect or RectF and then convert absolute coordinates into relative ones with
 * toRelativeX/Y. toAbsoluteX/Y and the MultiRect methods map back using the current reference.
 * Several methods replace the stored reference as a side effect, so a later conversion uses
 * whichever reference was set last. Equality, hashing and toString cover only the four edges,
 * while parceling writes all nine values.
 */
package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A rectangle whose edges are stored relative to a reference origin and size.
 */

public class RelativeRect implements Parcelable {
    @NonNull
    public double left = 0;
    @NonNull
    public double top = 0;
    @NonNull
    public double right = 0;
    @NonNull
    public double bottom = 0;
    /**
     * Until a reference is set, origin 0 and size 1 make relative and absolute coordinates
     * identical.
     */
    public double originX = 0;
    public double originY = 0;
    public double width = 1;
    public double height = 1;
    public double aspectRatio = 1;

    /**
     * Returns the relative bounds of content of the given size, scaled to fit and centered inside a box of the given size.
     */
    @NonNull
    public static RelativeRect fitInside(float contentWidth, float contentHeight, float boxWidth, float boxHeight) {
        // Any zero dimension yields the full box 0,0,1,1 with aspect ratio 1, which avoids the
        // divisions by zero further down.
        if (contentWidth == 0 || contentHeight == 0 || boxWidth == 0 || boxHeight == 0) {
            return new RelativeRect(0, 0, 1, 1, 1);
        }
        // Picks the axis with the smaller scale factor, so the scaled content fits on both axes.
        // For example, content 200x100 in a 100x100 box gives 0.5 <= 1.0, so the width is fitted
        // and the height becomes 50.
        boolean widthExtends = (double) boxWidth / contentWidth <= (double) boxHeight / contentHeight;
        double imageWidth = contentWidth;
        double imageHeight = contentHeight;
        if (imageWidth != 0 || imageHeight != 0) {
            if (widthExtends) {
                imageHeight = imageHeight * boxWidth / imageWidth;
                imageWidth = boxWidth;
            } else {
                imageWidth = imageWidth * boxHeight / imageHeight;
                imageHeight = boxHeight;
            }
        }
        // The leftover space on the free axis is split equally to center the content. Continuing
        // the example, x = 0 and y = (100 - 50) / 2 = 25.
        double x;
        double y = 0;
        if (imageWidth == boxWidth) {
            x = 0;
            y = (boxHeight - imageHeight) / 2;
        } else if (imageHeight == boxHeight) {
            x = (boxWidth - imageWidth) / 2;
        } else {
            x = (boxWidth - imageWidth) / 2;
            y = (boxHeight - imageHeight) / 2;
        }
        // Despite their names these are the right and bottom edges as fractions of the box. The
        // example gives right 1.0 and bottom 0.75, with left 0 and top 0.25.
        double relativeImageWidth = (x + imageWidth) / boxWidth;
        double relativeImageHeight = (y + imageHeight) / boxHeight;
        x = x / boxWidth;
        y = y / boxHeight;
        return new RelativeRect(x, y, relativeImageWidth, relativeImageHeight, (double) boxWidth / boxHeight);
    }

    /**
     * The four float arguments are treated as absolute coordinates inside rect and converted. For
     * example, rect 100,50 to 300,150 gives origin 100,50 and size 200x100, so 200 passed as
     * relativeLeft becomes (200 - 100) / 200 = 0.5. If rect is null or empty, the previous
     * reference is kept and used for the conversion.
     */
    public void setRelativeBoundsInRect(Rect rect, float relativeLeft, float relativeTop, float relativeRight, float relativeBottom) {
        setOriginAndSizeFromRect(rect);
        left = toRelativeX(relativeLeft);
        top = toRelativeY(relativeTop);
        right = toRelativeX(relativeRight);
        bottom = toRelativeY(relativeBottom);
    }

    public void setRelativeBoundsFromRectF(Rect rect, RectF values) {
        setRelativeBoundsInRect(rect, values.left, values.top, values.right, values.bottom);
    }

    /**
     * This does the same conversion with a RectF reference, which is accepted even when it is
     * empty.
     */
    public void setRelativeBoundsInRectF(RectF rect, float relativeLeft, float relativeTop, float relativeRight, float relativeBottom) {
        setOriginAndSizeFromRectF(rect);
        left = toRelativeX(relativeLeft);
        top = toRelativeY(relativeTop);
        right = toRelativeX(relativeRight);
        bottom = toRelativeY(relativeBottom);
    }

    public void setRelativeBoundsFromRectFPair(RectF rect, RectF bounds) {
        setRelativeBoundsInRectF(rect, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setOriginAndSize(double originX, double originY, double width, double height) {
        // Non-positive or NaN sizes are ignored, and the previous reference stays in place.
        if (!(width > 0 && height > 0)) return;
        this.originX = originX;
        this.originY = originY;
        this.width = (width == 0 ? 1 : width);
        this.height = (height == 0 ? 1 : height);
        this.aspectRatio = width / height;
    }

    public void setOriginAndSizeFromRect(Rect rect) {
        // Unlike the RectF variant, a null or empty Rect leaves the current reference untouched.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) return;
        this.originX = rect.left;
        this.originY = rect.top;
        this.width = (rect.width() == 0 ? 1 : rect.width());
        this.height = (rect.height() == 0 ? 1 : rect.height());
        this.aspectRatio = (double) rect.width() / rect.height();
    }

    public void setOriginAndSizeFromRectF(RectF rect) {
        if (rect == null) return;
        this.originX = rect.left;
        this.originY = rect.top;
        // A zero width or height is stored as 1 so that toRelativeX/Y never divide by zero, while
        // negative sizes pass through unchanged.
        this.width = (rect.width() == 0 ? 1 : rect.width());
        this.height = (rect.height() == 0 ? 1 : rect.height());
        // A zero height gives aspect ratio 1, and a zero width with a nonzero height gives 0.
        if(rect.height() == 0f) this.aspectRatio = 1;
        else this.aspectRatio = (double) rect.width() / rect.height();
    }

    /**
     * Origin and size keep their defaults, so toAbsolute and toRelative act as the identity until
     * a reference is set.
     */
    public RelativeRect(@NonNull double left, @NonNull double top, @NonNull double right, @NonNull double bottom , @NonNull double aspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = aspectRatio;
    }

    public RelativeRect(@NonNull RectF target, float relativeLeft, float relativeTop, float relativeRight, float relativeBottom) {
        setOriginAndSizeFromRectF(target);
        left = toRelativeX(relativeLeft);
        top = toRelativeY(relativeTop);
        right = toRelativeX(relativeRight);
        bottom = toRelativeY(relativeBottom);
    }

    /**
     * A null or empty Rect leaves the default reference in place, so the four values are stored
     * unchanged.
     */
    public RelativeRect(@NonNull Rect target, float relativeLeft, float relativeTop, float relativeRight, float relativeBottom) {
        setOriginAndSizeFromRect(target);
        left = toRelativeX(relativeLeft);
        top = toRelativeY(relativeTop);
        right = toRelativeX(relativeRight);
        bottom = toRelativeY(relativeBottom);
    }

    /**
     * Target is recorded as the reference even when bounds is null, in which case all four edges
     * become 0.
     */
    public RelativeRect(Rect target, Rect bounds) {
        setOriginAndSizeFromRect(target);
        if (bounds == null) {
            left = top = right = bottom = 0;
        } else {
            left = toRelativeX(bounds.left);
            top = toRelativeY(bounds.top);
            right = toRelativeX(bounds.right);
            bottom = toRelativeY(bounds.bottom);
        }
    }

    public RelativeRect(RectF target, RectF bounds) {
        setOriginAndSizeFromRectF(target);
        if (bounds == null) {
            left = top = right = bottom = 0;
        } else {
            left = toRelativeX(bounds.left);
            top = toRelativeY(bounds.top);
            right = toRelativeX(bounds.right);
            bottom = toRelativeY(bounds.bottom);
        }
    }

    public RelativeRect(RectF target, Rect bounds) {
        setOriginAndSizeFromRectF(target);
        if (bounds == null) {
            left = top = right = bottom = 0;
        } else {
            left = toRelativeX(bounds.left);
            top = toRelativeY(bounds.top);
            right = toRelativeX(bounds.right);
            bottom = toRelativeY(bounds.bottom);
        }
    }

    public RelativeRect(Rect target, RectF bounds) {
        setOriginAndSizeFromRect(target);
        if (bounds == null) {
            left = top = right = bottom = 0;
        } else {
            left = toRelativeX(bounds.left);
            top = toRelativeY(bounds.top);
            right = toRelativeX(bounds.right);
            bottom = toRelativeY(bounds.bottom);
        }
    }

    /**
     * Copies only the edges and aspect ratio. Origin and size stay at their defaults, so the copy
     * maps to absolute coordinates differently until a reference is set on it.
     */
    public RelativeRect(RelativeRect source) {
        if (source == null) {
            left = top = right = bottom = 0;
        } else {
            top = source.top;
            left = source.left;
            right = source.right;
            bottom = source.bottom;
            aspectRatio = source.aspectRatio;
        }
    }

    /**
     * Reads the nine values in exactly the order writeToParcel writes them, so a change to either
     * side must be mirrored on the other.
     */
    public RelativeRect(Parcel in) {
        left = (double) in.readSerializable();
        top = (double) in.readSerializable();
        right = (double) in.readSerializable();
        bottom = (double) in.readSerializable();
        originX = (double) in.readSerializable();
        originY = (double) in.readSerializable();
        width = (double) in.readSerializable();
        height = (double) in.readSerializable();
        aspectRatio = (double) in.readSerializable();
    }

    public static final Creator<RelativeRect> CREATOR = new Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            return new RelativeRect(in);
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };

    public boolean approxEqualsValues(double left, double top, double right, double bottom) {
        // Each edge may differ by at most 0.001. For example, edges 0.5 and 0.5009 match, but 0.5
        // and 0.502 do not.
        final float EPSILON = .001f;
        return Math.abs(left - this.left) <= EPSILON &&
                Math.abs(top - this.top) <= EPSILON &&
                Math.abs(right - this.right) <= EPSILON &&
                Math.abs(bottom - this.bottom) <= EPSILON;
    }

    /**
     * Compares top, left, right, bottom with a tolerance. Does not compare origin, size or aspect ratio.
     */
    public boolean approxEquals(Object o) {
        if (this == o) {
            return true;
        }
        // Because runtime classes are compared, a subclass instance never matches a RelativeRect.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RelativeRect that = (RelativeRect) o;
        final float EPSILON = .001f;
        return Math.abs(that.left - left) <= EPSILON &&
                Math.abs(that.top - top) <= EPSILON &&
                Math.abs(that.right - right) <= EPSILON &&
                Math.abs(that.bottom - bottom) <= EPSILON;
    }

    /**
     * The relative top coordinate.
     */
    @NonNull
    public double getTop() {
        return top;
    }

    /**
     * The relative bottom coordinate.
     */
    @NonNull
    public double getBottom() {
        return bottom;
    }

    /**
     * The relative left coordinate.
     */
    @NonNull
    public double getLeft() {
        return left;
    }

    /**
     * The relative right coordinate.
     */
    @NonNull
    public double getRight() {
        return right;
    }

    /**
     * The difference between <c>right</c> and <c>left</c>
     */
    public final double getRelativeWidth () {  return right - left; }

    /**
     * The difference between <c>bottom</c> and <c>top</c>
     */
    public final double getHeight() {
        return bottom - top;
    }

    /**
     * The relative center X of this rectangle - (left + right) / 2
     */
    public final double getCenterX() {
        return (left + right) / 2;
    }

    /**
     * The relative center Y of this rectangle - (top + bottom) / 2
     */
    public final double getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * For example, with origin 100 and width 200, relative 0.5 maps to 0.5 * 200 + 100 = 200,
     * which is the inverse of toRelativeX.
     */
    public final float toAbsoluteX(double relativeX) {
        return (float) (relativeX * width + originX);
    }

    public final float toAbsoluteY(double relativeY) {
        return (float) (relativeY * height + originY);
    }

    /**
     * Divides by width, which none of the three reference setters ever set to 0.
     */
    public final double toRelativeX(float absoluteX) {
        return (absoluteX - originX) / width;
    }

    public final double toRelativeY(float absoluteY) {
        return (absoluteY - originY) / height;
    }

    /**
     * Mirrors the rectangle vertically around the relative center 0.5
     */
    public void flip() {
        // For example, top 0.1 and bottom 0.4 become top 0.6 and bottom 0.9. The edges are swapped
        // while mirroring so that top stays above bottom.
        double newTop = mirrorAround(top, 0.5);
        top = mirrorAround(bottom, 0.5);
        bottom = newTop;
    }

    /**
     * Reflects origin through position as 2 * position - origin, so 0.3 mirrored around 0.5 gives
     * 0.7.
     */
    public final double mirrorAround(double origin, double position) {
        return position * 2 - origin;
    }

    public MultiRect writeAbsoluteRect(MultiRect result, Rect bounds) {
        // Replaces the stored reference with bounds before mapping, so the edges are placed in the
        // coordinates of bounds. A null or empty bounds reuses the previous reference.
        setOriginAndSizeFromRect(bounds);
        result.set(toAbsoluteX(left), toAbsoluteY(top), toAbsoluteX(right), toAbsoluteY(bottom));
        return result;
    }

    public MultiRect toAbsoluteRect(Rect bounds) {
        setOriginAndSizeFromRect(bounds);
        return MultiRect.obtainSized(toAbsoluteX(left), toAbsoluteY(top), toAbsoluteX(right), toAbsoluteY(bottom));
    }

    /**
     * Converts this relative rect into absolute coordinates for the given size, with the origin at 0, 0.
     */
    public MultiRect toAbsoluteRectForSize(int left, int top, int width, int height) {
        // The reference becomes origin 0,0 with the given size, and a zero or negative size leaves
        // the previous reference in use.
        setOriginAndSize(0, 0, (double) width, (double) height);
        return MultiRect.obtainSized(toAbsoluteX(this.left), toAbsoluteY(this.top), toAbsoluteX(this.right), toAbsoluteY(this.bottom));
    }

    public void setRelative(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RelativeRect that = (RelativeRect) o;

        // Only the four edges take part. Double.compare treats NaN as equal to NaN and 0.0 as
        // unequal to -0.0, and hashCode uses the same four fields so the two stay consistent.
        if (Double.compare(that.left, left) != 0) {
            return false;
        }
        if (Double.compare(that.top, top) != 0) {
            return false;
        }
        if (Double.compare(that.right, right) != 0) {
            return false;
        }
        return Double.compare(that.bottom, bottom) == 0;

    }

    @Override
    public int hashCode() {
        long temp;
        // Each field is folded the same way Double.hashCode does it and combined with the usual
        // multiplier 31.
        temp = Double.doubleToLongBits(left);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public RelativeRect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written as serializable Double objects, in the order the Parcel constructor
        // reads them.
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(originX);
        dest.writeSerializable(originY);
        dest.writeSerializable(width);
        dest.writeSerializable(height);
        dest.writeSerializable(aspectRatio);
    }

    @Override
    public String toString() {
        // Only the edges are printed; origin, size and aspect ratio are omitted.
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
