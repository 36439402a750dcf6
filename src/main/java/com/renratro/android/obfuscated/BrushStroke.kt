package com.renratro.android.obfuscated

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlMesh
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.brush.drawer.BrushDrawer
import ly.img.android.pesdk.kotlin_extension.maxDouble

/**
 * This class converts the points of a [BrushChunk] into a [Path]
 * that could be drawn on canvas. It also provides functionality to draw these Paths onto a [Canvas].
 */
class BrushStroke() {
    private var relativeContext: RelativeContext? = null

    var chunk: BrushChunk? = null

    private var brushDrawer: BrushDrawer? = null
    /**
     * This counts the points already appended to path. updatePath resumes from here, so repeated
     * calls only add the new points of a growing chunk.
     */
    private var pointIndex: Int = 0

    /** This is the Path that contains the curves for the strokes */
    var path = Path()

    /**
     * This is a [PathMeasure] on [path].
     * It is set in [updatePath] and cleared after each draw.
     */
    private var pathMeasure = PathMeasure()

    /** The length of the measured [path].
     * [updatePath] needs to run first.
     */
    val length: Float
        get() = pathMeasure.length


    /**
     * Sets a new [BrushChunk] and [RelativeContext].
     * If either changed, the path is reset and a new [BrushDrawer] is created.
     */
    fun setChunk(chunk: BrushChunk, relativeContext: RelativeContext) {
        // The chunk is compared by identity and the context by equality. The same chunk with an
        // equal context keeps the path, the drawer and pointIndex, so appending continues.
        if (chunk !== this.chunk || this.relativeContext != relativeContext) {
            this.relativeContext = relativeContext
            this.chunk = chunk
            path.reset()
            val brushConfiguration = chunk.brush
            brushDrawer =
                BrushDrawer(
                    brushConfiguration,
                    relativeContext
                )
            pointIndex = 0
        }
    }

    /**
     * Creates a new instance with given parameters.
     */
    constructor(chunk: BrushChunk, relativeContext: RelativeContext) : this() {
        setChunk(chunk, relativeContext)
    }

    /**
     * Appends the points of the chunk that were not processed yet to [path] as cubic curves,
     * converted to absolute positions by the [relativeContext], and updates [pathMeasure].
     */
    @Synchronized
    private fun updatePath() {
        val x =
            relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
        val pointList = chunk.points
        var index = pointIndex
        // get the last index
        val lastIndex = pointList.pointCount() - 1
        var pointCur: FloatArray
        var pointPrev: FloatArray
        var pointNext: FloatArray?
        var pointPrev2: FloatArray
        // The first point only moves the pen. Curves start from the second point.
        if (index == 0 && lastIndex >= 0) {
            // Update the first point
            pointCur =
                x.toAbsolute(pointList.getPoint(index, pointAlloc0))
            path.moveTo(pointCur[0], pointCur[1])
            index++
            pointIndex = 1
        }
        while (index <= lastIndex) {
            pointCur =
                x.toAbsolute(
                    pointList.getPoint(
                        index,
                        pointAlloc2
                    )
                )
            pointPrev =
                x.toAbsolute(
                    pointList.getPoint(
                        index - 1,
                        pointAlloc1
                    )
                )
            // The last point has no successor, so its incoming tangent falls back to the last
            // segment.
            if (index >= lastIndex) {
                pointNext = null
            } else {
                pointNext =
                    x.toAbsolute(
                        pointList.getPoint(
                            index + 1,
                            pointAlloc3
                        )
                    )
            }
            // For the second point there is no point two back. The first control point then uses a
            // third of the first segment.
            if (index < 2) {
                pointPrev2 = pointPrev
            } else {
                // pointAlloc0 can be refilled here because the first point was already consumed by
                // moveTo.
                pointPrev2 =
                    x.toAbsolute(
                        pointList.getPoint(
                            index - 2,
                            pointAlloc0
                        )
                    )
            }
            // Each point's tangent is a third of the difference between its neighbours. Example:
            // prev2=(0,0), prev=(3,0), cur=(6,0), next=(9,0) gives controls x=3+6/3=5 and
            // x=6-6/3=4 for the curve from 3 to 6.
            val controlX2: Float
            val controlY2: Float
            if (pointNext == null) {
                controlX2 = (pointCur[0] - pointPrev[0]) / 3
                controlY2 = (pointCur[1] - pointPrev[1]) / 3
            } else {
                val dX = pointNext[0] - pointPrev[0]
                controlY2 = (pointNext[1] - pointPrev[1]) / 3
                controlX2 = dX / 3
            }
            val controlX1: Float =
                pointPrev[0] + (pointCur[0] - pointPrev2[0]) / 3
            val controlY1: Float =
                pointPrev[1] + (pointCur[1] - pointPrev2[1]) / 3
            val endX: Float = pointCur[0] - controlX2
            val endY: Float = pointCur[1] - controlY2
            val targetX: Float = pointCur[0]
            val targetY: Float = pointCur[1]
            // Finally we've got all the numbers to draw a bezier
            path.cubicTo(
                controlX1, controlY1, endX, endY, targetX,
                targetY
            )
            index++
            pointIndex = index
        }

        // The measure is refreshed after every append, so length covers all curves so far.
        pathMeasure.setPath(path, false)
    }


    /**
     * Returns the position of given [path] length.
     *
     * @param distance is a absolute path length.
     * @return the absolute canvas position on the [path].
     */
    fun getPositionAt(distance: Float): FloatArray {
        // This returns the shared position array, which the next call overwrites.
        val posTan = position
        pathMeasure.getPosTan(distance, posTan, tangent)
        return posTan
    }

    /**
     * Draws brush stamps along the path into a mesh, transforms it with [matrix]
     * and renders it with the GL canvas set up by [setupForGl2].
     *
     * Starting at [distanceOffset], a stamp is placed every spacing while `limit[0]` allows it;
     * each stamp decrements `limit[0]`. If the path was not drawn to its end, `limit[0]` is set to -1.
     * A finished chunk shorter than one spacing is drawn as its first point.
     *
     * The [pathMeasure] is cleared afterwards.
     *
     * @param matrix         the [Matrix] applied to the mesh.
     * @param distanceOffset Offset to start drawing.
     * @param limit          `limit[0]` is the number of stamps that may still be drawn.
     *
     * @return float value is the new [distanceOffset] of this stroke.
     */
    @Synchronized
    fun drawToMatrix(
        matrix: Matrix,
        distanceOffset: Float,
        limit: IntArray
    ): Float {
        updatePath()

        val safeRelativeContext =
            relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val safeBrushDrawer =
            brushDrawer ?: throw RuntimeException("call setChunk(...) before use")
        val safeSVoice =
            chunk ?: throw RuntimeException("call setChunk(...) before use")
        safeBrushDrawer.setupForGlIfNeeded()

        val pathLength: Float = length
        var distance = distanceOffset
        val spacing: Double = safeRelativeContext.toAbsoluteDistance(
            maxDouble(
                safeSVoice.brush.spacing,
                safeRelativeContext.toRelativeDistance(1.0)
            )
        )


        val meshBuilder = meshBuilder
        meshBuilder.clear()
        // A finished chunk shorter than one spacing is drawn as its first point
        if (safeSVoice.isFinished() && pathLength < spacing && distance < spacing && safeSVoice.points.size() > 0) {
            position = safeSVoice.points.getPoint(0)
            for (i in 0..9) {
                meshBuilder.addPoint(position)
            }
            // After this step distance is at least spacing while pathLength is below it, so later
            // calls do not stamp the lone point again.
            distance += spacing.toFloat()
        } else {
            // The post-decrement checks before it subtracts. With limit[0]=2 and a long path, two
            // stamps are drawn and limit[0] ends at -1. If the path runs out first, only the drawn
            // stamps are subtracted.
            while (distance < pathLength && limit[0]-- > 0) {
                position = getPositionAt(distance)
                meshBuilder.addPoint(
                    safeRelativeContext.toRelative(position)
                )
                distance += spacing.toFloat()
            }
        }

        // The path was not drawn to its end
        if (distance < pathLength) {
            // -1 tells the caller this stroke stopped before its end because the limit ran out.
            limit[0] = -1
        }

        meshBuilder.transform(matrix)

        // Draw the stroke progress
        if (meshBuilder.vertexCount() > 0) {
            // Without setupForGl2, glCanvas is null and the mesh is built but never rendered.
            glCanvas?.let { f ->
                f.j(meshBuilder)
                f.g(safeBrushDrawer.prepareProgram())
                f.f()
                f.e()
            }
        }

        // After clearing, length reads 0 until updatePath runs again.
        pathMeasure.setPath(null, false)

        // Passing this back as distanceOffset resumes stamping on the grown path where the last
        // stamp left off.
        return distance
    }


    /**
     * Draws brush stamps along the path directly onto given canvas.
     *
     * @param canvas         with the current drawing context.
     * @param distanceOffset offset to start drawing.
     * @return the new distance offset of this stroke.
     */
    @Synchronized
    fun drawToCanvas(
        canvas: Canvas,
        distanceOffset: Float
    ): Float {
        updatePath()

        val pathLength = length
        var distance = distanceOffset

        val safeRelativeContext =
            relativeContext ?: throw RuntimeException("call setChunk(...) before use")
        val safeBrushDrawer =
            brushDrawer ?: throw RuntimeException("call setChunk(...) before use")
        val safeSVoice =
            chunk ?: throw RuntimeException("call setChunk(...) before use")
        val spacing: Double = safeRelativeContext.toAbsoluteDistance(
            maxDouble(
                safeSVoice.brush.spacing,
                safeRelativeContext.toRelativeDistance(1.0)
            )
        )

        // Unlike drawToMatrix, this loop has no stamp limit and always draws to the path's end.
        while (distance < pathLength) {
            position = getPositionAt(distance)
            safeBrushDrawer.drawBrush(
                canvas,
                (safeRelativeContext.toCanvasX(position[0])),
                (safeRelativeContext.toCanvasY(position[1]))
            )
            distance += spacing.toFloat()
        }
        pathMeasure.setPath(null, false)
        return distance
    }


    private var glState: BrushGlProgram? = null
    private var glCanvas: GlMesh? = null

    /**
     * This must run before prepareGlProgram, which throws otherwise, and before drawToMatrix can
     * render.
     */
    fun setupForGl2() {
        glCanvas = GlMesh()
        glState = BrushGlProgram()
    }

    @WorkerThread
    fun prepareGlProgram(chunkTexture: d): GlProgram {
        val mGlState = glState ?: throw RuntimeException("call setupForGl()")
        mGlState.use()
        mGlState.setTexture(chunkTexture)
        val chunkForGl = chunk ?: throw RuntimeException("call setChunk(...) before use")

        val voiceConfiguration = chunkForGl.brush
        // The colour is premultiplied by alpha. 0x80FF0000 gives red≈0.502, green 0, blue 0,
        // alpha≈0.502.
        val alpha: Float = Color.alpha(voiceConfiguration.color) / 255f
        mGlState.setColor(
            alpha * Color.red(voiceConfiguration.color) / 255f,
            alpha * Color.green(voiceConfiguration.color) / 255f,
            alpha * Color.blue(voiceConfiguration.color) / 255f,
            Color.alpha(voiceConfiguration.color) / 255f
        )
        return mGlState
    }

    var position: FloatArray = floatArrayOf(0f, 0f)
    private val tangent =
        floatArrayOf(0f, 0f)

    /** used for the calculation inside [updatePath] */
    private val pointAlloc0 = floatArrayOf(0f, 0f)
    private val pointAlloc1 = floatArrayOf(0f, 0f)
    private val pointAlloc2 = floatArrayOf(0f, 0f)
    private val pointAlloc3 = floatArrayOf(0f, 0f)


    /**
     * Builds a paint that colors drawn content with the brush color,
     * or white when no chunk is set.
     *
     * @return a [Paint] that could applied to a normal [Path]
     */
    @AnyThread
    fun createStrokePaint(): Paint {
        var brushColor = Color.WHITE
        val brushConfiguration = chunk?.brush
        if (brushConfiguration != null) {
            brushColor = brushConfiguration.color
        }
        val paint = Paint(
            Paint.ANTI_ALIAS_FLAG
        )
        // Every output channel ignores the input RGB and takes the brush colour as a constant
        // offset. Alpha passes through from the source, so drawn shapes keep their coverage but
        // take the brush colour, scaled by paint.alpha.
        val array = floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            Color.red(brushColor).toFloat(),
            0f,
            0f,
            0f,
            0f,
            Color.green(brushColor).toFloat(),
            0f,
            0f,
            0f,
            0f,
            Color.blue(brushColor).toFloat(),
            0f,
            0f,
            0f,
            1f,
            0f
        )
        val colorFilter =
            ColorMatrixColorFilter(array)
        paint.colorFilter = colorFilter
        paint.alpha = Color.alpha(brushColor)
        return paint
    }

    /**
     * This one builder is reused and cleared on every drawToMatrix call.
     */
    private val meshBuilder = MeshBuilder()

    companion object
}
