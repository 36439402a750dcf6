/*
 * A ScaledSegment that stores the progress it is drawn at. If active, it draws the background and
 * then a value interpolated linearly from start to end. The other overrides only defer to the
 * superclass.
 */
package com.renratro.android.obfuscated;

public class LinearInterpolator extends ScaledSegment {
   public float progress;
   public float startValue;
   public float endValue;

   public LinearInterpolator(int id, float startValue, float endValue) {
      super(id);
      this.startValue = startValue;
      this.endValue = endValue;
   }

   @Override
   public void drawBackground(RenderContext context) {
      super.drawBackground(context);
   }

   @Override
   public void drawScaled(RenderContext context, float value) {
      super.drawScaled(context, value);
   }

   @Override
   public void reset() {
      super.reset();
   }

   @Override
   public void drawAtProgress(RenderContext context, float progress) {
      this.progress = progress;
      if (active) {
         this.drawBackground(context);
         // For example, start 10, end 30 and progress 0.25 give 10 + 20 * 0.25 = 15.
         this.drawScaled(context, this.startValue + (this.endValue - this.startValue) * this.progress);
      }

   }
}
