/*
 * A GL program that blurs each pixel along a direction, with blur strength growing with distance
 * from a start point. The vertex stage remaps texture coordinates by an offset rectangle. The
 * fragment stage takes eleven weighted samples whose spread and mipmap level grow with the local
 * radius. Each setter looks up its uniform location once, caches it in a field, and writes the
 * value with a GLES20 uniform call. onGlContextLost sets every cached location back to -1, so the
 * next setter call looks it up again.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlVirtualMipMapTexture;

public abstract class RadialBlurProgram extends GlProgram {
  /**
   * -1 means the location has not yet been looked up in the current GL context.
   */
  public int blurRadiusLocation = -1;
  public int gradientSizeLocation = -1;
  public int sizeLocation = -1;
  public int startPositionLocation = -1;
  public int offsetLocation = -1;
  public int deltaLocation = -1;
  public int texSizeLocation = -1;
  public int reservedLocation = -1;
  public int lodRectLocation = -1;
  public int textureLocation = -1;

  /**
   * Passes a fixed vertex shader and fragment shader to GlProgram. The vertex stage maps a
   * coordinate c to (c - offset.xy) / (1 - offset.xy - offset.zw). With offset (0.1, 0.1, 0.1,
   * 0.1), 0.1 maps to 0 and 0.9 maps to 0.8 / 0.8 = 1.
   */
  public RadialBlurProgram() {
    // In the fragment stage, the radius is 0 within u_size of the start point and rises smoothly
    // to u_blurRadius across u_gradientSize. The y distance and both sizes are divided by
    // width/height of u_texSize to correct for aspect. Samples at t = -5..5 use weights 1 - |t/5|,
    // which sum to 5. The mip level is lod = max(log2(radius / 5), 0), so a radius of 20 reads
    // level 2. The farthest sample lies delta × radius / u_texSize away: with radius 20, delta (1,
    // 0) and width 1000, that is 0.02 in x.
    super(
        new VertexShaderSource(
            "attribute highp vec4 a_position;\n"
                + "attribute highp vec4 a_texCoord;\n"
                + "uniform highp vec4 offset;\n"
                + "varying mediump vec2 v_texCoord;\n"
                + "\n"
                + "void main() {\n"
                + "    gl_Position = a_position;\n"
                + "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - "
                + "offset.zw);\n"
                + "    v_texCoord = offsetCords.xy;\n"
                + "}"),
        new ly.img.android.opengl.canvas.GlFragmentShader(
            "precision highp float;\n"
                + "\n"
                + "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. "
                + "See GlProgramProcessor for more details.\n"
                + "uniform #ABSOLUTE float u_blurRadius;\n"
                + "uniform #RELATIVE float u_gradientSize;\n"
                + "uniform #RELATIVE float u_size;\n"
                + "\n"
                + "uniform #RELATIVE vec2 u_startPosition;\n"
                + "uniform vec2 u_delta;\n"
                + "uniform vec2 u_texSize;\n"
                + "\n"
                + "varying vec2 v_texCoord;\n"
                + "\n"
                + "const float blurSteps = 5.0;\n"
                + "const float EPSILON = 0.000001;\n"
                + "\n"
                + "void main() {\n"
                + "    vec4 color = vec4(0.0);\n"
                + "    float total = 0.0;\n"
                + "    float aspect = u_texSize.x / u_texSize.y;\n"
                + "\n"
                + "    vec2 diff = v_texCoord - u_startPosition;\n"
                + "    diff.y /= aspect;\n"
                + "\n"
                + "    // Acually the same as distance(), but distance() is broken on some "
                + "divices, with no highp prescison.\n"
                + "    float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);\n"
                + "\n"
                + "    float gradientSize = u_gradientSize / aspect;\n"
                + "    float size = u_size / aspect;\n"
                + "    float radius = u_blurRadius * smoothstep(\n"
                + "        0.0,\n"
                + "        1.0,\n"
                + "        (abs(pointDistance) - size) / gradientSize\n"
                + "    );\n"
                + "\n"
                + "    float percent;\n"
                + "    float weight;\n"
                + "    vec4 samplePix;\n"
                + "\n"
                + "    float lod = max(log2(radius / blurSteps), 0.0);\n"
                + "    for (float t = -blurSteps; t <= blurSteps; t++) {\n"
                + "        percent = t / blurSteps;\n"
                + "\n"
                + "        samplePix = textureVirtualMipMap2D(u_image, "
                + "v_texCoord + u_delta * percent * radius / u_texSize, lod);\n"
                + "\n"
                + "        weight = (1.0 - abs(percent));\n"
                + "        color += samplePix * weight;\n"
                + "        total += weight;\n"
                + "    }\n"
                + "\n"
                + "    color /= max(total, EPSILON);\n"
                + "\n"
                + "    gl_FragColor = clamp(color, 0.0, 1.0);\n"
                + "}"));
  }

  public void setOffset(float x, float y, float z, float w) {
    // Uniform writes apply to the program current in GL, so these setters belong after this
    // program is bound.
    if (this.offsetLocation == -1) {
      this.offsetLocation = this.q("offset");
    }

    // x, y is the margin at the low edge and z, w the margin at the high edge in the vertex remap.
    GLES20.glUniform4f(this.offsetLocation, x, y, z, w);
  }

  /**
   * Passes the value through i before setting u_blurRadius, which the shader marks #ABSOLUTE.
   */
  public void setBlurRadiusRelative(float value) {
    setBlurRadius(this.i(value));
  }

  /**
   * Uses the same units as u_texSize, because the shader divides the radius by u_texSize to get a
   * coordinate offset.
   */
  public void setBlurRadius(float value) {
    if (this.blurRadiusLocation == -1) {
      this.blurRadiusLocation = this.q("u_blurRadius");
    }

    GLES20.glUniform1f(this.blurRadiusLocation, value);
  }

  /**
   * Sets the direction of the blur line. The shader steps along it from -radius to +radius, so its
   * length also scales how far samples reach.
   */
  public void setDelta(float x, float y) {
    if (this.deltaLocation == -1) {
      this.deltaLocation = this.q("u_delta");
    }

    GLES20.glUniform2f(this.deltaLocation, x, y);
  }

  /**
   * Passes the value through j first; the shader marks u_gradientSize #RELATIVE.
   */
  public void setGradientSizeRelative(float value) {
    setGradientSize(this.j(value));
  }

  /**
   * Sets the width of the ramp from no blur to full blur. The shader divides it by width/height,
   * as it does u_size.
   */
  public void setGradientSize(float value) {
    if (this.gradientSizeLocation == -1) {
      this.gradientSizeLocation = this.q("u_gradientSize");
    }

    GLES20.glUniform1f(this.gradientSizeLocation, value);
  }

  /**
   * Both looked-up names join a prefix with u_image, the name given in the shader's
   * virtualMipMap2D line.
   */
  public void setImageTexture(GlVirtualMipMapTexture texture) {
    if (this.lodRectLocation == -1) {
      this.lodRectLocation = this.q("lodRectu_image");
    }

    if (this.textureLocation == -1) {
      this.textureLocation = this.q("texu_image");
    }

    // Hands the cached texture location and GL_TEXTURE0 to texture.c, then calls k before reading
    // the int array from h.
    texture.c(this.textureLocation, GLES20.GL_TEXTURE0);
    texture.k();
    final int[] rectData = texture.h();
    // Sends g() vec4 values from the array, starting at index 0, so the array must hold at least 4
    // × g() ints.
    GLES20.glUniform4iv(this.lodRectLocation, texture.g(), rectData, 0);
  }

  /**
   * Passes the value through j first. Within this distance of the start point, the shader's radius
   * is 0.
   */
  public void setSizeRelative(float value) {
    setSize(this.j(value));
  }

  public void setSize(float value) {
    if (this.sizeLocation == -1) {
      this.sizeLocation = this.q("u_size");
    }

    GLES20.glUniform1f(this.sizeLocation, value);
  }

  /**
   * Converts the point through k into the float array that setStartPosition takes.
   */
  public void setStartPositionRelative(float x, float y) {
    setStartPosition(this.k(x, y));
  }

  /**
   * Needs at least two floats, x then y, which are sent as one vec2.
   */
  public void setStartPosition(@Size(2L) float[] startPoint) {
    if (this.startPositionLocation == -1) {
      this.startPositionLocation = this.q("u_startPosition");
    }

    GLES20.glUniform2fv(this.startPositionLocation, 1, startPoint, 0);
  }

  /**
   * Sets the texture size. Its x/y ratio drives the aspect correction, and it turns the radius
   * into a coordinate offset.
   */
  public void setTexSize(float x, float y) {
    if (this.texSizeLocation == -1) {
      this.texSizeLocation = this.q("u_texSize");
    }

    GLES20.glUniform2f(this.texSizeLocation, x, y);
  }

  /**
   * Cached locations belong to the lost context, so all ten are cleared and looked up again on
   * next use.
   */
  @Override
  public void onGlContextLost() {
    this.blurRadiusLocation = -1;
    this.gradientSizeLocation = -1;
    this.sizeLocation = -1;
    this.startPositionLocation = -1;
    this.offsetLocation = -1;
    this.deltaLocation = -1;
    this.texSizeLocation = -1;
    this.reservedLocation = -1;
    this.lodRectLocation = -1;
    this.textureLocation = -1;
  }
}
