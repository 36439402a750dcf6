/*
 * Renders layer effects by forwarding each draw call to one helper object per effect, all built in
 * the constructor from the same EffectSettings and one shared anti-aliased fill Paint. The radius
 * and x/y offset are shared state set by setShadowParams and read by each draw method when it is
 * called, so they must be set before drawing. Each draw method does nothing when the field it
 * checks is null.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public class EffectRenderer {
    public GlowEffect glowEffect;
    public StrokeEffect strokeEffect;
    public InnerShadowEffect innerShadowEffect;
    public DropShadowEffect dropShadowEffect;
    public CircleIndicatorPainter blurEffect;
    public TextureEffect textureEffect;
    public ScaleIndicatorDrawer outerGlowEffect;
    public TintEffect tintEffect;
    public OverlayEffect overlayEffect;
    public GradientEffect gradientEffect;
    /**
     * Passed to every draw call that takes a radius; it stays 0 until setShadowParams runs,
     * because int fields default to zero.
     */
    public int radius;
    /**
     * Along with dy, passed to every draw method, including those that take no radius; 0 until
     * setShadowParams runs.
     */
    public int dx;
    public int dy;

    public EffectRenderer(@NonNull EffectSettings effectSettings) {
        // This one Paint is handed to all ten helpers, so a setting one helper changes on it is
        // seen by the next unless that helper resets it.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        glowEffect = new GlowEffect(paint, effectSettings);
        strokeEffect = new StrokeEffect(paint, effectSettings);
        blurEffect = new CircleIndicatorPainter(paint, effectSettings);
        innerShadowEffect = new InnerShadowEffect(paint, effectSettings);
        outerGlowEffect = new ScaleIndicatorDrawer(paint, effectSettings);
        dropShadowEffect = new DropShadowEffect(paint, effectSettings);
        tintEffect = new TintEffect(paint, effectSettings);
        textureEffect = new TextureEffect(paint, effectSettings);
        overlayEffect = new OverlayEffect(paint, effectSettings);
        gradientEffect = new GradientEffect(paint, effectSettings);
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawGlow(@NonNull Canvas canvas, boolean enable) {
        // Unlike the other draw methods this one takes an enable flag instead of a layer and
        // passes it on to the glow helper.
        if (strokeEffect != null) {
            glowEffect.draw(canvas, radius, enable, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawStroke(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        // Fields are public and non-final, so a caller can set one to null and the matching draw
        // method then silently skips that effect.
        if (strokeEffect != null) {
            strokeEffect.draw(canvas, layer, radius, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawTexture(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (textureEffect != null) {
            // Texture, outer glow, tint and inner shadow receive only the offsets; the stored
            // radius is not passed to them.
            textureEffect.draw(canvas, layer, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawDropShadow(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (dropShadowEffect != null) {
            dropShadowEffect.draw(canvas, layer, radius, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawBlur(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (blurEffect != null) {
            blurEffect.draw(canvas, layer, radius, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawGradient(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (gradientEffect != null) {
            gradientEffect.draw(canvas, layer, radius, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawOuterGlow(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (outerGlowEffect != null) {
            outerGlowEffect.draw(canvas, layer, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawOverlay(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (overlayEffect != null) {
            overlayEffect.draw(canvas, layer, radius, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawTint(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (tintEffect != null) {
            tintEffect.draw(canvas, layer, dx, dy);
        }
    }

    /**
     * @param canvas Холст для рисования результата.
     */
    public void drawInnerShadow(@NonNull Canvas canvas, @NonNull RenderValue layer) {
        if (innerShadowEffect != null) {
            innerShadowEffect.draw(canvas, layer, dx, dy);
        }
    }

    /**
     * Stores the values every later draw call reads; the draw methods take no such arguments, so
     * call this first or they draw with zeros.
     */
    public void setShadowParams(int radius, int dx, int dy) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
    }
}
