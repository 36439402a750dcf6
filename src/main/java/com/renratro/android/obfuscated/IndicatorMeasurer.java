/*
 * Computes the measured size of a row of round indicators from the indicator data and the parent's
 * measure specs, and writes the result back into that data. The content size comes from count,
 * radius, stroke and spacing. It is swapped for vertical orientation and doubled across the axis
 * for the drop animation, then padding is added, and each MeasureSpec mode decides the final value
 * on its axis.
 */
package com.renratro.android.obfuscated;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;

public class IndicatorMeasurer {
    public Pair<Integer, Integer> measure(@NonNull IndicatorData ind, int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = ind.getCount();
        int radius = ind.getRadius();
        int stroke = ind.getStroke();
        int spacing = ind.getSpacing();
        int paddingLeft = ind.getPaddingLeft();
        int paddingTop = ind.getPaddingTop();
        int paddingRight = ind.getPaddingRight();
        int paddingBottom = ind.getPaddingBottom();
        int diameter = radius * 2;
        Orientation orientation = ind.getOrientation();
        int viewWidth = 0;
        int viewHeight = 0;

        // Example: 3 indicators of radius 6, stroke 1 and spacing 8 give width 3*12 + 3*2 + 2*8 =
        // 58 and height 12 + 1 = 13; a zero count leaves both at 0, so only padding remains.
        if (count != 0) {
            int strokeWidth = stroke * 2;
            viewWidth = (count * diameter) + (count * strokeWidth);
            viewWidth += (count - 1) * spacing;
            viewHeight = (diameter + stroke);
            // Any orientation other than HORIZONTAL swaps the two sums so the row runs top to
            // bottom.
            if (orientation != Orientation.HORIZONTAL) {
                int i = viewHeight;
                viewHeight = viewWidth;
                viewWidth = i;
            }
        }

        // The drop animation doubles the cross-axis size: height when horizontal, width otherwise.
        if (ind.getAnimationType() == AnimationType.DROP) {
            if (orientation == Orientation.HORIZONTAL) {
                viewHeight *= 2;
            } else {
                viewWidth *= 2;
            }
        }

        int paddingWidth = paddingLeft + paddingRight;
        int paddingHeight = paddingTop + paddingBottom;
        orientation = Orientation.HORIZONTAL;
        int measuredWidth = viewWidth + paddingWidth;
        int measuredHeight = viewHeight + paddingHeight;
        int finalWidth = widthSize;
        int finalHeight = heightSize;

        // EXACTLY keeps the spec size, AT_MOST caps the content size at the spec size, and any
        // other mode uses the content size as it is.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            if (widthMode == View.MeasureSpec.AT_MOST) {
                finalWidth = Math.min(measuredWidth, widthSize);
            } else {
                finalWidth = measuredWidth;
            }
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            if (heightMode == View.MeasureSpec.AT_MOST) {
                finalHeight = Math.min(measuredHeight, heightSize);
            } else {
                finalHeight = measuredHeight;
            }
        }

        // Negative sums are clamped to zero on each axis.
        if (finalWidth < 0) {
            finalWidth = 0;
        }

        if (finalHeight < 0) {
            finalHeight = 0;
        }

        ind.setWidth(finalWidth);
        ind.setHeight(finalHeight);
        return new Pair<>(finalWidth, finalHeight);
    }
}
