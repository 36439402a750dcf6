/*
 * Draws a 512 by 512 texture on a rect centered on the crop rect from TransformSettings, with a
 * scissor applied over the request region. B builds the scissor, the quad shape, the texture and
 * the program, and it must run before M, because M reads these lateinit fields. M maps the rect's
 * corners through the request's transformation and draws four vertices as a triangle strip. Touch
 * handling is inert: g returns false and o does nothing. h only copies the given rect into bounds
 * and boundsF.
 */
package com.renratro.android.obfuscated

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlQuadShape
import ly.img.android.opengl.canvas.h
import ly.img.android.pesdk.backend.layer.base.b
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

@SuppressLint("ViewConstructor")
class TransformLayer(stateHandler: StateHandler): b(stateHandler) {

    private lateinit var scissor: GlClearScissor
    private lateinit var texture: ly.img.android.opengl.textures.GlBitmapTexture
    /**
     * These unit-square corners go to layerShape.i in M together with mappedQuad and layerPoints.
     */
    private val unitQuad = floatArrayOf(
        0f, 0f,
        0f, 1f,
        1f, 0f,
        1f, 1f
    )

    /**
     * Eight floats hold four x,y corners; mappedQuad receives a copy of layerPoints after the
     * matrix mapping in M.
     */
    private val mappedQuad = FloatArray(8)
    private val layerPoints = FloatArray(8)

    private val bounds = Rect()
    private val boundsF = RectF()

    private val transformSettings: TransformSettings

    private lateinit var layerShape: GlQuadShape
    private lateinit var programLayerDraw: LayerDrawProgram

    init {
        transformSettings = stateHandler.u(TransformSettings::class.java)
        u(false)
    }

    // Creates the GL resources used to draw the layer.
    override fun B(): Boolean {
        scissor = GlClearScissor()
        layerShape = GlQuadShape(h.q, false)

        texture = ly.img.android.opengl.textures.GlBitmapTexture()
                .apply { A(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
        // initTexture uses the texture assigned just above, so it must come after that assignment.
        initTexture()
        programLayerDraw = LayerDrawProgram()
        return true
    }

    override fun F() {
        super.F()

    }

    override fun g(event: TrackedTouchEvent): Boolean {
        return false
    }

    @MainThread
    override fun o(event: TrackedTouchEvent) {

    }

    override fun c() = false

    @WorkerThread
    override fun M(requested: RenderRequest) {
        val clipPolygon = transformSettings.obtainMappedCropRect(requested.transformation)
        val viewportRect = requested.region

        scissor
            .i(clipPolygon, viewportRect)
            .g()

        val transformedRect = createCenteredRect(clipPolygon)
        transformedRect.toPoints(layerPoints)
        // Both rects are recycled only after toPoints has copied the corners into layerPoints.
        transformedRect.recycle()
        clipPolygon.recycle()

        // The matrix maps layerPoints in place, so the copy below holds the transformed corners.
        val matrix = Matrix2.obtain()
        matrix.set(requested.transformation)
        matrix.mapPoints(layerPoints)
        matrix.recycle()
        System.arraycopy(layerPoints, 0, mappedQuad, 0, 8)

        val shape = h.n
        shape.c(layerPoints,
                requested.region)
        shape.e(mappedQuad, requested.region)

        layerShape.i(mappedQuad, unitQuad, layerPoints)

        layerShape.f(programLayerDraw)
        programLayerDraw.setTexture(texture)
        // Four vertices drawn as a triangle strip, one for each of the four corners in unitQuad
        // and mappedQuad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        layerShape.e()

        scissor.f()
    }

    @WorkerThread
    fun initTexture() {
        // The size 512 matches the 512.0 passed to createCenteredRect.
        val size = MultiRect.obtain(0, 0, 512, 512)
        // A new ARGB_8888 bitmap is cropped to its full 512 by 512 area and then handed to
        // texture.J.
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        val result = PesdkUtils.cropBitmap(bitmap, size, 0f, 0f)
        size.recycle()

        texture.J(result)
    }

    override fun h(rect: Rect) {
        boundsF.set(rect)
        bounds.set(rect)
    }

    /**
     * @return returns the rect we use to draw a square texture.
     */
    @AnyThread
    fun createCenteredRect(contextRect: RectF): MultiRect {
        val textureRect = MultiRect.obtain()
        // The result is moved onto the context rect's center; for a 1000 by 500 rect at the
        // origin, the center is (500, 250).
        return MultiRect.generateCenteredRect(textureRect,
                512.0, 512.0,
                contextRect.width().toDouble(), contextRect.height().toDouble(),
                false).moveCenterTo(contextRect.centerX(), contextRect.centerY())

    }

}
