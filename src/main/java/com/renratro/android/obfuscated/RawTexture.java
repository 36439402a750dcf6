/*
 * A BaseTexture of fixed size and opacity whose content-ready flag starts false and is never set
 * here. Binding succeeds only while isLoaded reports true; otherwise it logs the loss and returns
 * false.
 */
package com.renratro.android.obfuscated;

public class RawTexture extends BaseTexture {
   public final boolean opaque;
   public boolean contentReady;

   public RawTexture(int width, int height, boolean opaque) {
      this.contentReady = false;
      this.opaque = opaque;
      this.setSize(width, height);
   }

   @Override
   public int getTarget() {
      // GL_TEXTURE_2D
      return 3553;
   }

   @Override
   public boolean isContentReady() {
      return this.contentReady;
   }

   @Override
   public boolean isOpaque() {
      return this.opaque;
   }

   @Override
   public boolean onBind(RenderContext context) {
      if(this.isLoaded()) {
         return true;
      } else {
         TextureLog.log("RawTexture", "lost the content due to context change");
         return false;
      }
   }
}
