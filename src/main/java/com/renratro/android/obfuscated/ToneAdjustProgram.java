/*
 * Tone-adjustment GL program made of a pass-through vertex shader and a fragment shader. The
 * fragment shader un-premultiplies alpha, then applies temperature, gamma, shadows and highlights,
 * a 4x4 color matrix plus offset, and a blacks/whites remap, and premultiplies again. Each setter
 * looks up its uniform location once by name through q, caches it in a field, and uploads the
 * value with GLES20. onGlContextLost resets every cached location so the next call looks it up
 * again. glUniform calls apply to the program currently in use, so these setters take effect only
 * while this program is active.
 */
package com.renratro.android.obfuscated;

import android.opengl.GLES20;

import androidx.annotation.Size;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.d;

abstract public class ToneAdjustProgram extends GlProgram {

    /**
     * -1 means the location has not been looked up yet; each setter fills its own field on first
     * use and reuses it until the context is lost.
     */
    public int imageLocation          = -1;

    public int blacksLocation         = -1;
    public int gammaLocation          = -1;
    public int highlightsLocation     = -1;
    public int shadowsLocation        = -1;
    public int temperatureLocation    = -1;
    public int whitesLocation         = -1;

    public int colorMatrixLocation    = -1;
    public int colorOffsetLocation    = -1;

    /**
     * Looks up u_image once, then passes that location and GL_TEXTURE0 to the texture's m.
     */
    public void bindImage(d texture) {
        if (imageLocation == -1) {
            imageLocation = q("u_image");
        }

        texture.m(imageLocation, GLES20.GL_TEXTURE0);
    }

    /**
     * A nonzero value lowers the output range's lower bound to blacks/2; for example, blacks 0.2
     * maps input 0 to 0.1 and leaves input 1 at 1.0.
     */
    public void setBlacks(float blacks) {
        if (blacksLocation == -1) {
            blacksLocation = q("u_blacks");
        }

        GLES20.glUniform1f(blacksLocation, blacks);
    }

    /**
     * The 16 floats are sent untransposed in column-major order. The shader computes color *
     * u_colorMatrix, treating the color as a row vector, so output red is dot(color, m[0..3]) and
     * output green is dot(color, m[4..7]).
     */
    public void setColorMatrix(@Size(16) float[] m) {
        if (colorMatrixLocation == -1) {
            colorMatrixLocation = q("u_colorMatrix");
        }

        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, m, 0);
    }

    /**
     * Added after the matrix multiply, and the sum is clamped to 0..1; for example, an offset of
     * 0.1 lifts red 0.95 to 1.05, which clamps to 1.0.
     */
    public void setColorOffset(float r, float g, float b, float a) {
        if (colorOffsetLocation == -1) {
            colorOffsetLocation = q("u_colorOffset");
        }

        GLES20.glUniform4f(colorOffsetLocation, r, g, b, a);
    }

    /**
     * The shader raises rgb to the power 1/gamma and skips the step when gamma is exactly 1.0; for
     * example, gamma 2.0 turns 0.25 into 0.5. A gamma at or below zero is replaced by EPSILON in
     * the divisor.
     */
    public void setGamma(float gamma) {
        if (gammaLocation == -1) {
            gammaLocation = q("u_gamma");
        }

        GLES20.glUniform1f(gammaLocation, gamma);
    }

    /**
     * When both highlights and shadows are zero, the whole shadow/highlight step is skipped;
     * negative and non-negative values take different clamp branches in shadowAndHighlight.
     */
    public void setHighlights(float highlights) {
        if (highlightsLocation == -1) {
            highlightsLocation = q("u_highlights");
        }

        GLES20.glUniform1f(highlightsLocation, highlights);
    }

    /**
     * Non-negative values push the computed shadow lift into 0..max(shadows, 1), and negative
     * values mirror that range below zero.
     */
    public void setShadows(float shadows) {
        if (shadowsLocation == -1) {
            shadowsLocation = q("u_shadows");
        }

        GLES20.glUniform1f(shadowsLocation, shadows);
    }

    /**
     * The weight mixes the YIQ round-tripped color with the warm-filter overlay: 0 skips the step
     * and 1 gives the full overlay. Because tint is fixed at 0, the YIQ step only clamps the third
     * channel.
     */
    public void setTemperature(float temperature) {
        if (temperatureLocation == -1) {
            temperatureLocation = q("u_temperature");
        }

        GLES20.glUniform1f(temperatureLocation, temperature);
    }

    /**
     * Moves the output range's upper bound to 1 + whites/2; for example, whites -0.4 maps input 1
     * to 0.8, and the result is clamped to 0..1.
     */
    public void setWhites(float whites) {
        if (whitesLocation == -1) {
            whitesLocation = q("u_whites");
        }

        GLES20.glUniform1f(whitesLocation, whites);
    }

    @Override
    public void onGlContextLost() {
        imageLocation          = -1;
        blacksLocation         = -1;
        gammaLocation          = -1;
        highlightsLocation     = -1;
        shadowsLocation        = -1;
        temperatureLocation    = -1;
        whitesLocation         = -1;
        colorMatrixLocation    = -1;
        colorOffsetLocation    = -1;
    }

    /**
     * Each pixel is clamped to 0..1 and divided by max(alpha, EPSILON) before any adjustment,
     * which keeps fully transparent pixels from dividing by zero. The rgb is multiplied back by
     * alpha at the end.
     */
    public ToneAdjustProgram() {
        // The vertex shader passes positions through and forwards only the xy of a_texCoord. The
        // fragment shader declares u_image with the #INPUT_TYPE token instead of a concrete
        // sampler type, so the source is not valid GLSL until that token is substituted.
        super(
            new VertexShaderSource(
                "attribute vec4 a_position;\n" +
                "attribute vec4 a_texCoord;\n" +
                "\n" +
                "varying highp vec2 v_texCoord;\n" +
                "\n" +
                "void main() {\n" +
                "    gl_Position = a_position;\n" +
                "    v_texCoord = a_texCoord.xy;\n" +
                "}"
            ),
            new ly.img.android.opengl.canvas.GlFragmentShader(
                "precision mediump float;\n" +
                "\n" +
                "varying vec2 v_texCoord;\n" +
                "uniform #INPUT_TYPE u_image;\n" +
                "\n" +
                "uniform float u_blacks;\n" +
                "uniform float u_whites;\n" +
                "uniform float u_temperature;\n" +
                "\n" +
                "uniform float u_gamma;\n" +
                "uniform float u_shadows;\n" +
                "uniform float u_highlights;\n" +
                "\n" +
                "uniform mat4 u_colorMatrix;\n" +
                "uniform vec4 u_colorOffset;\n" +
                "\n" +
                "const float EPSILON = 0.0000001;\n" +
                "\n" +
                "const mediump vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
                "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
                "\n" +
                "vec3 map(vec3 x, float in_min, float in_max, float out_min, float out_max) {\n" +
                "  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;\n" +
                "}\n" +
                "\n" +
                "const float tint = 0.0;\n" +
                "vec4 temprature(vec4 color) {\n" +
                "\n" +
                "  vec3 yiq = RGBtoYIQ * color.rgb;\n" +
                "  yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);\n" +
                "\n" +
                "  vec3 rgb = YIQtoRGB * yiq;\n" +
                "  vec3 processed = mix(\n" +
                "    (1.0 - 2.0 * (1.0 - rgb) * (1.0 - warmFilter)),\n" +
                "    (2.0 * rgb * warmFilter),\n" +
                "    vec3(rgb.r < 0.5, rgb.g < 0.5, rgb.b < 0.5)\n" +
                "  );\n" +
                "\n" +
                "  return vec4(mix(rgb, processed, u_temperature), color.a);\n" +
                "}\n" +
                "\n" +
                "\n" +
                "float calculateLuminance(vec3 rgb) {\n" +
                "    // This is the luminance calculation part of the RGB to HSL formular.\n" +
                "    vec4 p = mix(\n" +
                "        vec4(rgb.gb, 0.0, -1.0 / 3.0),\n" +
                "        vec4(rgb.bg, -1.0, 2.0 / 3.0),\n" +
                "        vec4(rgb.g < rgb.b)\n" +
                "    );\n" +
                "\n" +
                "    vec4 q = mix(\n" +
                "        vec4(rgb.r, p.yzx),\n" +
                "        vec4(p.xyw, rgb.r),\n" +
                "        vec4(rgb.r < p.x)\n" +
                "    );\n" +
                "\n" +
                "    float croma = q.x - min(q.w, q.y);\n" +
                "    float luminance = q.x - croma * 0.5;\n" +
                "    return luminance;\n" +
                "}\n" +
                "\n" +
                "vec4 shadowAndHighlight(vec4 color) {\n" +
                "  // Apply shadows and highlights\n" +
                "  float luminance = calculateLuminance(color.rgb);\n" +
                "  float shadow = u_shadows >= 0.0\n" +
                "    ? clamp(\n" +
                "            pow(luminance, 1.0 / (u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (u_shadows + 1.0))  * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(u_shadows, 1.0))\n" +
                "    : -clamp(\n" +
                "            pow(luminance, 1.0 / (-u_shadows + 1.0))\n" +
                "          + pow(luminance, 2.0 / (-u_shadows + 1.0)) * -0.76\n" +
                "          - luminance\n" +
                "    , 0.0, max(-u_shadows, 1.0));\n" +
                "\n" +
                "  float highlight = u_highlights < 0.0\n" +
                "    ? clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 - u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 - u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0)\n" +
                "    : -clamp(\n" +
                "          1.0\n" +
                "          - pow(1.0 - luminance, 1.0 / (1.0 + u_highlights))\n" +
                "          - pow(1.0 - luminance, 2.0 / (1.0 + u_highlights)) * -0.8\n" +
                "          - luminance\n" +
                "     , -1.0, 0.0);\n" +
                "\n" +
                "  // Bright color need more contrast and dark color need more brightness.\n" +
                "  // This is to keep saturatation because the color information of a dark colors is lost.\n" +
                "  float shadowContrast   = shadow * luminance * luminance;\n" +
                "  float shadowBrightness = shadow - shadowContrast;\n" +
                "  color.rgb = clamp((luminance + highlight + shadowContrast) * ((color.rgb + shadowBrightness) / max(luminance, EPSILON)), 0.0, 1.0);\n" +
                "  return color;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                "  color.rgb /= max(color.a, EPSILON); // Revert premultiplied alpha\n" +
                "\n" +
                "  // Apply Temperature\n" +
                "  if (u_temperature != 0.0) {\n" +
                "    color = temprature(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply gamma\n" +
                "  if (u_gamma != 1.0) {\n" +
                "    color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));\n" +
                "  }\n" +
                "\n" +
                "  // Apply shadows and highlights\n" +
                "  if (u_shadows != 0.0 || u_highlights != 0.0) {\n" +
                "    color = shadowAndHighlight(color);\n" +
                "  }\n" +
                "\n" +
                "  // Apply Color Matrix\n" +
                "  color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);\n" +
                "\n" +
                "  // Apply whites and blacks\n" +
                "  if (u_whites != 0.0 || u_blacks != 0.0) {\n" +
                "    color.rgb = clamp(map(color.rgb, 0.0, 1.0, u_blacks / 2.0, 1.0 + u_whites / 2.0), 0.0, 1.0);\n" +
                "  }\n" +
                "\n" +
                "  color.rgb *= color.a; // Do premultiplie alpha\n" +
                "\n" +
                "  gl_FragColor = color;\n" +
                "}"
            )
        );
    }

}
