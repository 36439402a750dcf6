/*
 * Draws two circles of radius outerCircle. The first is drawn at the given coordinates in
 * selectedColor. The second is drawn in unselectedColor and uses the CoordinateValue's coordinate
 * as its x when indicator.f() is HORIZONTAL, or as its y otherwise, keeping the other axis. A
 * value of any other Sized2 type draws nothing.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.draw.data.Orientation;

public class ScaleIndicatorDrawer extends IndicatorDrawer {

    public ScaleIndicatorDrawer(@NonNull Paint paint, @NonNull Indicator indicator) {
        super(paint, indicator);
    }

    public void drawIndicator(
            @NonNull Canvas canvas,
            @NonNull Sized2 value,
            int coordinateX,
            int coordinateY) {

        if (!(value instanceof CoordinateValue)) {
            return;
        }

        CoordinateValue scaleValue = (CoordinateValue) value;
        int radius = scaleValue.getCoordinate();
        int selectedColor = indicator.s();
        int unselectedColor = indicator.o();
        float outerCircle = indicator.l();

        mPaint.setColor(selectedColor);
        canvas.drawCircle(coordinateX, coordinateY, outerCircle, mPaint);

        // The second circle is drawn after the first, so it covers the first wherever they
        // overlap.
        mPaint.setColor(unselectedColor);

        if (indicator.f() == Orientation.HORIZONTAL) {
            canvas.drawCircle(radius, coordinateY, outerCircle, mPaint);
        } else {
            canvas.drawCircle(coordinateX, radius, outerCircle, mPaint);
        }
    }
}
