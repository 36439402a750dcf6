package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.FloatRange

/**
 * Single entry point for drawing a frame. Chooses between [FrameSourceRenderer] and
 * [TileRenderer] based on whether the frame carries a [FrameSource].
 */
internal object FrameDrawer {

    /**
     * Draw [frameConfig] into [canvas].
     */
    @JvmStatic
    fun drawFrame(
        frameConfig: FrameConfig,
        canvas: Canvas,
        drawRegion: Rect,
        chunkRect: RectF,
        @FloatRange(from = 0.0, fromInclusive = false, to = 1.0) speed: Float,
        paint: Paint? = null,
    ) {
        // A paint is built per call only when none is passed: anti-aliasing off, bitmap filtering
        // on.
        val paniniPaint = paint ?: Paint().apply {
            isAntiAlias = false
            isFilterBitmap = true
        }
        // Restore runs in finally, so the translation never leaks to later drawing, even if a
        // renderer throws.
        canvas.save()
        try {
            // Shift the canvas so the chunk's top-left corner lands at the origin
            canvas.translate(-chunkRect.left, -chunkRect.top)

            val frameSource = frameConfig.frameSource
            if (frameSource != null) {
                FrameSourceRenderer(frameSource)
                    .draw(canvas, drawRegion, chunkRect, speed, paniniPaint)
            } else {
                TileRenderer(frameConfig).draw(canvas, drawRegion, chunkRect, speed, paniniPaint)
            }
        } finally {
            canvas.restore()
        }
    }
}
