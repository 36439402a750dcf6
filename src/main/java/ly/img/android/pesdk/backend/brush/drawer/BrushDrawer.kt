/*
 * Draws a round brush stamp for one StrokeStyle, either onto an Android Canvas from a cached
 * radial-gradient bitmap or through OpenGL with a framebuffer texture and a BrushStampProgram.
 * Sizes come from brush.opacity converted by relativeContext, and the shared alpha sets both the
 * Paint alpha and the GL opacity uniform. setupForGlIfNeeded must run before prepareProgram, which
 * throws otherwise.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.BitmapProvider
import com.renratro.android.obfuscated.BrushShapeProgram
import com.renratro.android.obfuscated.BrushStampProgram
import com.renratro.android.obfuscated.NumberConversions
import com.renratro.android.obfuscated.RelativeContext
import com.renratro.android.obfuscated.StrokeStyle
import javax.microedition.khronos.opengles.GL10
import kotlin.math.ceil
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.kotlin_extension.minFloat
import ly.img.android.pesdk.kotlin_extension.maxDouble

class BrushDrawer(
    private val brush: StrokeStyle,
    private val relativeContext: RelativeContext
) {

    /**
     * Unlike the bitmap size, this is not capped, so drawBrush centers the stamp only while the
     * absolute size stays at or under 2048.
     */
    private val halfSizeX = relativeContext.toAbsoluteSize(brush.opacity)
    private val halfSizeY = relativeContext.toAbsoluteSize(brush.opacity)

    /**
     * Built on the first drawBrush call and reused afterwards.
     */
    private val brushBitmap = lazy { createBrushBitmap() }
    private var needsSetup = true
    /**
     * Worked example: opacity 0.1, spacing 0.05 (when larger than one pixel in relative units) and
     * hardness 0.5 give 0.1 / 0.1 * 0.5 + 1 = 1.5, so 255 / 1.5 = 170. Hardness 1 yields 255.
     */
    private val alpha = ceil(255 / (brush.opacity / (maxDouble(
        brush.spacing,
        relativeContext.toRelativeSize(1.0)
    ) * 2) * (1 - brush.hardness) + 1)).toInt()

    private fun createBrushBitmap(): Bitmap {
        // The bitmap side is twice this value, so it never exceeds 4096 pixels.
        val size = minFloat(relativeContext.toAbsoluteSize(brush.opacity).toFloat(), 2048f)
        val drawSize = size

        val bitmap: Bitmap = BitmapProvider.get().createBitmap(
            NumberConversions.doubleToInt(drawSize * 2.0),
            NumberConversions.doubleToInt(drawSize * 2.0),
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)

        canvas.drawCircle(
            drawSize,
            drawSize,
            drawSize,
            Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                // Opaque white fills out to the hardness fraction of the radius, then fades to the
                // same white with zero alpha at the rim. Hardness 0.5 keeps the inner half solid.
                shader = RadialGradient(
                    drawSize,
                    drawSize,
                    drawSize,
                    intArrayOf(Color.WHITE.toLong().toInt(), Color.WHITE and 0xFFFFFF),
                    floatArrayOf(brush.hardness.toFloat(), 1f),
                    Shader.TileMode.CLAMP
                )
            }
        )
        return bitmap
    }


    private var brushTexture: d? = null
    private var brushProgram: BrushStampProgram? = null

    private fun drawBrushTexture(frameBufferTexture: GlFrameBufferTexture) {
        // Capped at 4096, unlike the 2048 cap on the Canvas bitmap.
        val drawSize = minFloat(relativeContext.toAbsoluteSize(brush.opacity).toFloat(), 4096f)

        val program = BrushShapeProgram()

        frameBufferTexture.O(NumberConversions.floatToInt(drawSize), NumberConversions.floatToInt(drawSize))
        try {
            frameBufferTexture.l0(true, 0)
            program.A()
            program.setUniformHardness(brush.hardness.toFloat())
            program.setUniformColor(1f, 1f, 1f, 1f)
            program.g()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when program setup throws, and such exceptions are only printed.
            frameBufferTexture.n0()
        }
    }

    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = this@BrushDrawer.alpha
    }

    /**
     * x and y are relative coordinates, and a null canvas draws nothing.
     */
    fun drawBrush(canvas: Canvas?, x: Double, y: Double) {
        canvas?.drawBitmap(
            brushBitmap.value,
            (relativeContext.toAbsoluteX(x) - halfSizeX).toFloat(),
            (relativeContext.toAbsoluteY(y) - halfSizeY).toFloat(),
            paint
        )
    }

    fun setupForGlIfNeeded() {
        if (needsSetup) {
            // Cleared first, so the texture and program are built at most once per instance.
            needsSetup = false
            brushTexture = GlFrameBufferTexture().apply {
                A(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE)
                drawBrushTexture(this)
            }
            brushProgram = BrushStampProgram()
        }
    }

    @WorkerThread
    fun prepareProgram(): GlProgram {
        return brushProgram?.apply {
            A()
            setUniformTexture(brushTexture)
            // For example, an alpha of 170 gives about 0.667.
            setUniformOpacity(alpha / 255f)
            // Passes the full diameter, twice the half size used for Canvas positioning.
            setUniformSize(relativeContext.toAbsoluteSize(brush.opacity * 2).toFloat())
        } ?: throw RuntimeException("Call setupForGlIfNeeded()")
    }
}
