/*
 * Wraps a GL program that recolors an image with a 4x4 color matrix plus offset, optionally fades
 * it by a mask texture's alpha, and draws diagonal stripes wherever the background coordinate
 * falls outside the unit square. Each setter gets its variable's location from q on first use,
 * caches it in a field, then uploads the value, with -1 marking a location not yet fetched.
 * glUniform calls apply to the program in use, so setters must run while this program is current.
 * onGlContextLost clears every cached location, so the next call fetches it again.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

public abstract class ColorMaskGlProgram extends GlProgram {
   public int aspectLocation;
   public int applyMaskLocation;
   public int colorMatrixLocation;
   public int imageLocation;
   public int maskTextureLocation;
   public int colorOffsetLocation;
   public int outsideLineColorLocation;
   public int outsideRangeRectLocation;

   public ColorMaskGlProgram() {
      // The fragment shader removes premultiplied alpha before the color matrix and restores it
      // after, so the matrix acts on straight colors. With lineCount 50 and lineWeight 1.5, each
      // stripe period of 2 is drawn for its first 1.5 units, so stripes cover three quarters of
      // the outside area. A background coordinate of (1.2, 0.5) lies right of the square and gets
      // stripes, while (0.5, 0.5) keeps the recolored pixel.
      super(
         new VertexShader(
            "attribute vec4 a_position;\nattribute vec4 a_texCoord;\nattribute vec4 a_backgroundTexCoord;\n\nvarying vec2 v_texCoord;\nvarying vec2 v_backgroundTexCoord;\n\nvoid main() {\n    gl_Position = a_position;\n    v_texCoord = a_texCoord.xy;\n    v_backgroundTexCoord = a_backgroundTexCoord.xy;\n}"
         ),
         new ly.img.android.opengl.canvas.GlFragmentShader(
            "precision mediump float;\n\nuniform mediump #INPUT_TYPE u_image;\nuniform sampler2D u_maskTexture;\nuniform int u_applyMask;\n\nuniform mat4 u_colorMatrix;\nuniform vec4 u_colorOffset;\n\nuniform vec4 u_outsideLineColor;\nuniform vec4 u_outsideRangeRect; //(left, top, width, height)\nuniform float u_outsideLineAspect;\n\nvarying vec2 v_texCoord;\nvarying vec2 v_backgroundTexCoord;\n\nconst float lineCount   = 50.0;\nconst float lineWeight  = 1.5;\n\nvoid main() {\n    vec4 color = texture2D(u_image, v_texCoord);\n\n    color.rgb /= color.a; // Undo premultiply alpha\n\n    // Apply Color Matrix\n    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n\n    color.rgb *= color.a; // Do premultiply alpha\n\n    // Apply mask\n    if (u_applyMask == 1) {\n        vec4 maskColor = clamp(texture2D(u_maskTexture, v_texCoord), 0.0, 1.0);\n        color = color.rgba * maskColor.a;\n    }\n\n    // Calculate outside stripes\n    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;\n    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);\n\n    // Check if outside\n    gl_FragColor = mix(\n        color,\n        mix(\n          vec4(0.,0.,0., 0.),\n          clamp(u_outsideLineColor * color.a, 0.0, 1.0),\n          float(vis)\n        ),\n        float(\n            v_backgroundTexCoord.x < 0.0 || // Left\n            v_backgroundTexCoord.y < 0.0 || // Top\n            v_backgroundTexCoord.x > 1.0 || // Right\n            v_backgroundTexCoord.y > 1.0    // Bottom\n        )\n    );\n\n}"
         )
      );
      this.aspectLocation = -1;
      this.applyMaskLocation = -1;
      this.colorMatrixLocation = -1;
      this.imageLocation = -1;
      this.maskTextureLocation = -1;
      this.colorOffsetLocation = -1;
      this.outsideLineColorLocation = -1;
      this.outsideRangeRectLocation = -1;
   }

   /**
    * The mask is multiplied in only when applyMask is 1; any other value leaves the color
    * unmasked.
    */
   public void setApplyMask(int applyMask) {
      if (this.applyMaskLocation == -1) {
         this.applyMaskLocation = this.q("u_applyMask");
      }

      GLES20.glUniform1i(this.applyMaskLocation, applyMask);
   }

   /**
    * Reads 16 floats from index 0 without transposition, and the shader multiplies the color as a
    * row vector by this matrix.
    */
   public void setColorMatrix(@Size(16L) float[] m) {
      if (this.colorMatrixLocation == -1) {
         this.colorMatrixLocation = this.q("u_colorMatrix");
      }

      GLES20.glUniformMatrix4fv(this.colorMatrixLocation, 1, false, m, 0);
   }

   /**
    * The offset is added after the matrix and before the result is clamped to 0..1.
    */
   public void setColorOffset(float r, float g, float b, float a) {
      if (this.colorOffsetLocation == -1) {
         this.colorOffsetLocation = this.q("u_colorOffset");
      }

      GLES20.glUniform4f(this.colorOffsetLocation, r, g, b, a);
   }

   public void bindImageTexture(d texture) {
      if (this.imageLocation == -1) {
         this.imageLocation = this.q("u_image");
      }

      texture.m(this.imageLocation, 33984);
   }

   public void bindMaskTexture(d maskTexture) {
      if (this.maskTextureLocation == -1) {
         this.maskTextureLocation = this.q("u_maskTexture");
      }

      maskTexture.m(this.maskTextureLocation, 33985);
   }

   /**
    * The aspect scales the stage x coordinate in the stripe formula x * aspect + y, so 1 gives
    * diagonal stripes in stage space and 0 gives horizontal bands.
    */
   public void setOutsideLineAspect(float aspect) {
      if (this.aspectLocation == -1) {
         this.aspectLocation = this.q("u_outsideLineAspect");
      }

      GLES20.glUniform1f(this.aspectLocation, aspect);
   }

   /**
    * The shader multiplies this color by the pixel's alpha, so stripes fade along with the image.
    */
   public void setOutsideLineColor(@Size(4L) float[] color) {
      if (this.outsideLineColorLocation == -1) {
         this.outsideLineColorLocation = this.q("u_outsideLineColor");
      }

      GLES20.glUniform4fv(this.outsideLineColorLocation, 1, color, 0);
   }

   /**
    * Maps the 0..1 background coordinate into stage coordinates (coordinate times width and
    * height, plus left and top), which set the stripe phase.
    */
   public void setOutsideRangeRect(float left, float top, float width, float height) {
      if (this.outsideRangeRectLocation == -1) {
         this.outsideRangeRectLocation = this.q("u_outsideRangeRect");
      }

      GLES20.glUniform4f(this.outsideRangeRectLocation, left, top, width, height);
   }

   @Override
   public void onGlContextLost() {
      this.aspectLocation = -1;
      this.applyMaskLocation = -1;
      this.colorMatrixLocation = -1;
      this.imageLocation = -1;
      this.maskTextureLocation = -1;
      this.colorOffsetLocation = -1;
      this.outsideLineColorLocation = -1;
      this.outsideRangeRectLocation = -1;
   }
}
