/*
 * Draws one circle per indicator position, using the indicator's radius and color. When the
 * position takes part in the current selection animation, an IntPair value supplies them instead.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public class CircleIndicatorPainter extends IndicatorDrawer {
   public CircleIndicatorPainter(@NonNull Paint paint, @NonNull Indicator indicator) {
      super(paint, indicator);
   }

   public void draw(@NonNull Canvas canvas, @NonNull Sized value, int position, int x, int y) {
      // Values of any other Sized type draw nothing.
      if(value instanceof IntPair) {
         IntPair pair = (IntPair)value;
         float radius = this.indicator.getRadius();
         int color = this.indicator.getColor();
         int selectedPosition = this.indicator.getSelectedPosition();
         int selectingPosition = this.indicator.getSelectingPosition();
         int lastSelectedPosition = this.indicator.getLastSelectedPosition();
         // In interactive mode, the position being selected takes the pair's first radius and
         // color and the current selection takes the second. Otherwise the new selection takes the
         // first and the previous selection the second.
         if(this.indicator.isInteractiveAnimation()) {
            if(position == selectingPosition) {
               radius = pair.getFirst();
               color = pair.getFirstColor();
            } else if(position == selectedPosition) {
               radius = pair.getSecond();
               color = pair.getSecondColor();
            }
         } else if(position == selectedPosition) {
            radius = pair.getFirst();
            color = pair.getFirstColor();
         } else if(position == lastSelectedPosition) {
            radius = pair.getSecond();
            color = pair.getSecondColor();
         }

         this.paint.setColor(color);
         canvas.drawCircle(x, y, radius, this.paint);
      }
   }
}
