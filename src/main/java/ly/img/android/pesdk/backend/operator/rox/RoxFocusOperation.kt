/*
 * Applies one of four focus blurs (radial, linear, mirrored or Gaussian), chosen by FocusSettings,
 * to the requested region, or passes the source through unchanged when the mode is NO_FOCUS.
 * doOperation first fills sourceVirtualMipMapTexture with padded copies of the region, each level
 * half the size of the one before. It then builds a TransformedVector from the image bounds, the
 * rotation/flip matrix and the focus values, and calls the matching render method. Each render
 * method sets up its own program and draws every source level into the matching level of
 * preStepVirtualMipMapTexture. A final pass then draws preStep into frameBufferTexture, which
 * doOperation returns. viewRect, the points scratch array and both virtual textures are shared,
 * reused fields, and each texture keeps its per-level layout as four ints for up to eight levels.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.GlProgramGaussianBlur
import com.renratro.android.obfuscated.GlProgramLinearBlur
import com.renratro.android.obfuscated.GlProgramMirroredBlur
import com.renratro.android.obfuscated.GlProgramRadialBlur
import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest

import kotlin.math.ceil
import kotlin.math.log2

import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.kotlin_extension.minInt as c
import ly.img.android.pesdk.kotlin_extension.maxDouble as e
import ly.img.android.pesdk.kotlin_extension.maxInt as g
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Every blurred result is written into the one frameBufferTexture instance, so the texture
 * returned by doOperation is drawn over again by the next non-NO_FOCUS call.
 */
open class RoxFocusOperation : RoxGlOperation() {
  override val estimatedMemoryConsumptionFactor: Float
    get() = memoryConsumptionFactor

  /**
   * Each state object is looked up on first access and then kept; showState supplies the image
   * bounds that doOperation copies into viewRect.
   */
  private val showState: EditorShowState by lazy {
    stateHandler.u(
      EditorShowState::class.java
    )
  }
  /**
   * Its F0 value picks the mode, K0 scales the blur radius, and I0, J0, D0, G0 and C0 become the
   * source of the scale context.
   */
  val focusSettings: FocusSettings by lazy {
    stateHandler.u(
      FocusSettings::class.java
    )
  }
  /**
   * Supplies a rotation/flip matrix on every doOperation call; that matrix is recycled straight
   * after use.
   */
  private val transformSettings: TransformSettings by lazy {
    stateHandler.u(
      TransformSettings::class.java
    )
  }

  /**
   * Read through estimatedMemoryConsumptionFactor and stays 2 for every mode, NO_FOCUS included.
   */
  private val memoryConsumptionFactor = 2f

  /** Texture that holds the result of this operation. */
  private val frameBufferTexture by ly.img.android.pesdk.backend.operator.rox.a.b {
    val frameBufferTexture = GlFrameBufferTexture()
    // GL_LINEAR is passed once, at creation; the per-level textures instead get their constant on
    // every step.
    frameBufferTexture.E(GLES20.GL_LINEAR)
    frameBufferTexture
  }

  /**
   * One program per mode, and each render method touches only its own; all four take the same x,
   * A, u, E, D, G and g calls.
   */
  val radialBlurProgram by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramRadialBlur() }
  val linearBlurProgram by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramLinearBlur() }
  val mirroredBlurProgram by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramMirroredBlur() }
  val gaussianBlurProgram by ly.img.android.pesdk.backend.operator.rox.a.b { GlProgramGaussianBlur() }
  /**
   * Scratch pair of points (x0, y0, x1, y1); renderLinearBlur and renderMirroredBlur overwrite all
   * four values before reading them.
   */
  private val points = floatArrayOf(0f, 0f, 0f, 0f)
  /**
   * Obtained once and reused; doOperation copies the image bounds into it, and every render method
   * passes it to its program's u call.
   */
  private val viewRect = MultiRect.obtain()

  /**
   * Filled by prepareSourceTexture and read by every render method, so prepareSourceTexture has to
   * run first on each call.
   */
  val sourceVirtualMipMapTexture by ly.img.android.pesdk.backend.operator.rox.a.b { GlVirtualMipMapTexture() }
  /**
   * Laid out again by each render method from the source's values, then used as the input of the
   * final pass.
   */
  val preStepVirtualMipMapTexture by ly.img.android.pesdk.backend.operator.rox.a.b { GlVirtualMipMapTexture() }

  /**
   * Returns the source texture as it is for NO_FOCUS; for any other mode it returns
   * frameBufferTexture, after the matching render method has drawn into it.
   */
  override fun doOperation(requested: RenderRequest): d {
    val focusMode = focusSettings.F0()

    if (focusMode == FocusSettings.MODE.NO_FOCUS) {
      // The wrapped request is recycled as soon as the source texture has been fetched.
      val request = Request.m.e(requested)
      val requestSourceAsTexture = requestSourceAsTexture(request)
      request.recycle()
      return requestSourceAsTexture
    }

    // Prepare mipMapTexture --------------------------------------------
    prepareSourceTexture(requested)

    // imageRect is the same object as viewRect, not a copy, so the render methods see this call's
    // bounds.
    viewRect.set(showState.getImageBounds())
    val imageRect = viewRect
    val scaleContext = TransformedVector.E.obtainVector()

    val transformation = transformSettings.obtainRotationFlipMatrix()
    scaleContext.setTransformationWithFloatSize(
      transformation,
      imageRect.width(), imageRect.height()
    )
    // transformation goes back to its pool right after setTransformationWithFloatSize; nothing below reads it.
    transformation.recycle()
    // The render methods later read absoluteX, absoluteY, absoluteHeight, sourceRotation and W()
    // from this vector.
    scaleContext.setSource(
      focusSettings.I0(),
      focusSettings.J0(),
      focusSettings.D0(),
      focusSettings.G0(),
      focusSettings.C0()
    )

    // One twentieth of the shorter image side: a 1000 x 800 image gives 40.
    val radius = Math.min(imageRect.width(), imageRect.height()) / 20

    // With K0 = 0.5 and radius 40 the result is 0.5 x 40 + 1 = 21.
    val focusRadius = focusSettings.K0() * radius + 1

    when (focusMode) {
      FocusSettings.MODE.RADIAL -> renderRadialBlur(focusRadius, requested.regionRect, scaleContext)
      FocusSettings.MODE.LINEAR -> renderLinearBlur(focusRadius, requested.regionRect, scaleContext)
      FocusSettings.MODE.MIRRORED -> renderMirroredBlur(focusRadius, requested.regionRect, scaleContext)
      // The Gaussian path takes no scale context, only the radius and the region.
      FocusSettings.MODE.GAUSSIAN -> renderGaussianBlur(focusRadius, requested.regionRect)
      // Cannot be reached, because NO_FOCUS already returned above; if it were reached, it throws.
      FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
      else -> {}
    }

    // Recycled only after the render call, because the linear, mirrored and radial paths read from
    // it.
    scaleContext.recycle()
    return frameBufferTexture
  }

  /**
   * Two passes: each source level is drawn into the matching preStep level, then preStep is drawn
   * once into frameBufferTexture. sourceVirtualMipMapTexture and viewRect must be current, which
   * doOperation ensures.
   */
  @WorkerThread
  fun renderGaussianBlur(radius: Float, regionRect: MultiRect) {
    // Every render method makes this call first, passing the source's g(), before any other
    // program call.
    gaussianBlurProgram.x(
      false,
      GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
      sourceVirtualMipMapTexture.g()
    )
    gaussianBlurProgram
      .apply {
        A()
        u(regionRect, viewRect, sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        I(sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        E(radius)
      }
    // preStep goes through the same r, q, p, v and u sequence that prepareSourceTexture ran on the
    // source, with values taken from the source's k, i, o and f.
    val vmmt = preStepVirtualMipMapTexture

    vmmt.r(sourceVirtualMipMapTexture.k())
    vmmt.q(sourceVirtualMipMapTexture.i())
    // With S = d.o.c() / 2 and N the padded extent, the count is min(8, ceil(log2(max(N / S, 1)))
    // + 1). So N <= S gives 1, N = 4S gives 3, and any N above 64S reaches the cap of 8, which
    // matches the eight slots filled after the loop.
    vmmt.p(
      // Number of mipmap levels, derived from the padded texture size.
      c(
        8,
        ceil(
          log2(
            e(
              ((1 shl sourceVirtualMipMapTexture.i()) * sourceVirtualMipMapTexture.k() +
                  Math.max(
                    sourceVirtualMipMapTexture.o(),
                    sourceVirtualMipMapTexture.f()
                  )) / (d.o.c() / 2.0),
              1.0
            )
          )
        ).toInt() + 1
      )
    )
    vmmt.v(sourceVirtualMipMapTexture.o())
    vmmt.u(sourceVirtualMipMapTexture.f())

    // True when the source's i() is more than this level count; the last step then widens its
    // padding by 2^(i - step).
    val isLastStepWithTextureSub =
      vmmt.g() < sourceVirtualMipMapTexture.i()

    for (step in 0 until vmmt.g()) {
      val stepScale = 1 shl step
      val noTopPadding =
        isLastStepWithTextureSub && step == vmmt.g() - 1
      // The last step scales its padding up to the needed mipmap level.
      val hwp =
        if (noTopPadding) (1 shl sourceVirtualMipMapTexture.i() - step) * sourceVirtualMipMapTexture.k()
        else sourceVirtualMipMapTexture.k()

      // With o() = 1000 and k() = 5, step 0 is 1010 wide and step 1 is 510. If i() = 4 and there
      // are three levels, step 2 is truncated, uses padding 20 and is 250 + 40 = 290 wide.
      val width = g(sourceVirtualMipMapTexture.o() / stepScale + 2 * hwp, 1)
      val height = g(sourceVirtualMipMapTexture.f() / stepScale + 2 * hwp, 1)
      // Four ints per level in h(): width, height, padding, and twice the padding. Level n uses
      // indices 4n to 4n + 3.
      vmmt.h()[step * 4 + 0] = width
      vmmt.h()[step * 4 + 1] = height
      vmmt.h()[step * 4 + 2] = hwp
      vmmt.h()[step * 4 + 3] = hwp * 2

      val fbo = vmmt.e()[step] as GlFrameBufferTexture

      // A single level gets GL_LINEAR_MIPMAP_LINEAR, a truncated last level gets
      // GL_LINEAR_MIPMAP_NEAREST, and every other level gets GL_LINEAR. When both tests hold, the
      // single-level test wins.
      when {
        vmmt.g() == 1 -> fbo.E(GLES20.GL_LINEAR_MIPMAP_LINEAR)
        noTopPadding -> fbo.E(GLES20.GL_LINEAR_MIPMAP_NEAREST)
        else -> fbo.E(GLES20.GL_LINEAR)
      }

      // This local is the same object as fbo and hides the frameBufferTexture property inside the
      // loop; the property is used again only after the loop.
      val frameBufferTexture = vmmt.e()[step] as GlFrameBufferTexture
      frameBufferTexture.O(width, height)

      @Suppress("TooGenericExceptionCaught")
      try {
        frameBufferTexture.l0(true, 0)

        val stepInfo = GlVirtualMipMapTexture.StepInfo.s.a()
        stepInfo.apply {
          J(width)
          K(height)
          D(hwp * stepScale)
          B(hwp * stepScale)
          C(hwp * stepScale)
          y(hwp * stepScale)
          I(stepScale)
          H(hwp / height.toFloat())
          F(hwp / width.toFloat())
          G(hwp / width.toFloat())
          E(hwp / height.toFloat())
        }

        gaussianBlurProgram
          .apply {
            D(stepInfo.o(), stepInfo.t(), stepInfo.q(), stepInfo.i())
            G(0.5f, 0.5f)
            H(sourceVirtualMipMapTexture)
            g()
          }
        stepInfo.recycle()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBufferTexture.n0()
      }
    }
    // Slots past the real level count, up to eight, copy the last real level's four ints, so all
    // 32 entries of h() are filled.
    for (step in vmmt.g() until 8) {
      vmmt.h()[step * 4 + 0] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 0]
      vmmt.h()[step * 4 + 1] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 1]
      vmmt.h()[step * 4 + 2] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 2]
      vmmt.h()[step * 4 + 3] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 3]
    }
    // Here the property is meant, the texture doOperation returns.
    val resultTexture = frameBufferTexture
    try {
      resultTexture.l0(true, 0)

      gaussianBlurProgram.run {
        // The final pass differs from the per-level passes in three ways: zeroed D values, preStep
        // as input, and -0.5 instead of 0.5 as the first G argument.
        D(0f, 0f, 0f, 0f)
        H(preStepVirtualMipMapTexture)
        G(-0.5f, 0.5f)
        g()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      resultTexture.n0()
    }
  }

  /**
   * Same two-pass scheme as renderGaussianBlur; linearBlurProgram also receives two points built
   * from scaleContext.
   */
  @WorkerThread
  fun renderLinearBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
    val scaleCenterX = scaleContext.absoluteX
    val scaleCenterY = scaleContext.absoluteY

    val angle = scaleContext.sourceRotation
    // Distance from the centre to the second point: absoluteHeight minus W().
    val scaleVectorY = scaleContext.absoluteHeight - scaleContext.W()

    points[0] = scaleCenterX
    points[1] = scaleCenterY

    // The second point starts at the same x with smaller y; with angle 0, centre (500, 400) and
    // scaleVectorY 100, the points stay (500, 400) and (500, 300).
    points[2] = scaleCenterX
    points[3] = scaleCenterY - scaleVectorY

    // A rotation about the centre leaves the first point where it is and turns the second by
    // sourceRotation; the pooled matrix is recycled straight after.
    val matrix = Matrix2.obtain()
    matrix.setRotate(angle, scaleCenterX, scaleCenterY)
    matrix.mapPoints(points)
    matrix.recycle()

    linearBlurProgram.x(
      false,
      GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
      sourceVirtualMipMapTexture
        .g()
    )
    linearBlurProgram
      .apply {
        A()
        u(regionRect, viewRect, sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        M(sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        E(radius)
        K(points[0], points[1])
        H(points[2], points[3])
      }


    // Identical to the per-level pass of renderGaussianBlur, except that J, not H, hands the
    // source to linearBlurProgram.
    run {
      val vmmt = preStepVirtualMipMapTexture
      vmmt.r(sourceVirtualMipMapTexture.k())
      vmmt.q(sourceVirtualMipMapTexture.i())
      vmmt.p(
        // Number of mipmap levels, derived from the padded texture size.
        c(
          8,
          ceil(
            log2(
              e(
                ((1 shl sourceVirtualMipMapTexture.i()) * sourceVirtualMipMapTexture.k() +
                    Math.max(
                      sourceVirtualMipMapTexture.o(),
                      sourceVirtualMipMapTexture.f()
                    )) / (d.o.c() / 2.0),
                1.0
              )
            )
          ).toInt() + 1
        )
      )
      vmmt.v(sourceVirtualMipMapTexture.o())
      vmmt.u(sourceVirtualMipMapTexture.f())

      val isLastStepWithTextureSub =
        vmmt.g() < sourceVirtualMipMapTexture.i()

      for (step in 0 until vmmt.g()) {
        val stepScale = 1 shl step
        val noTopPadding =
          isLastStepWithTextureSub && step == vmmt.g() - 1
        // The last step scales its padding up to the needed mipmap level.
        val hwp =
          if (noTopPadding) (1 shl sourceVirtualMipMapTexture.i() - step) * sourceVirtualMipMapTexture.k()
          else sourceVirtualMipMapTexture.k()

        val width = g(sourceVirtualMipMapTexture.o() / stepScale + 2 * hwp, 1)
        val height = g(sourceVirtualMipMapTexture.f() / stepScale + 2 * hwp, 1)
        vmmt.h()[step * 4 + 0] = width
        vmmt.h()[step * 4 + 1] = height
        vmmt.h()[step * 4 + 2] = hwp
        vmmt.h()[step * 4 + 3] = hwp * 2

        val fbo = vmmt.e()[step] as GlFrameBufferTexture

        when {
          vmmt.g() == 1 -> fbo.E(GLES20.GL_LINEAR_MIPMAP_LINEAR)
          noTopPadding -> fbo.E(GLES20.GL_LINEAR_MIPMAP_NEAREST)
          else -> fbo.E(GLES20.GL_LINEAR)
        }

        val frameBufferTexture = vmmt.e()[step] as GlFrameBufferTexture
        frameBufferTexture.O(width, height)

        @Suppress("TooGenericExceptionCaught")
        try {
          frameBufferTexture.l0(true, 0)

          val stepInfo = GlVirtualMipMapTexture.StepInfo.s.a()
          stepInfo.apply {
            J(width)
            K(height)
            D(hwp * stepScale)
            B(hwp * stepScale)
            C(hwp * stepScale)
            y(hwp * stepScale)
            I(stepScale)
            H(hwp / height.toFloat())
            F(hwp / width.toFloat())
            G(hwp / width.toFloat())
            E(hwp / height.toFloat())
          }

          linearBlurProgram
            .run {
              D(stepInfo.o(), stepInfo.t(), stepInfo.q(), stepInfo.i())

              G(0.5f, 0.5f)

              J(sourceVirtualMipMapTexture)
              g()
            }
          stepInfo.recycle()
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          frameBufferTexture.n0()
        }
      }
      for (step in vmmt.g() until 8) {
        vmmt.h()[step * 4 + 0] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 0]
        vmmt.h()[step * 4 + 1] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 1]
        vmmt.h()[step * 4 + 2] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 2]
        vmmt.h()[step * 4 + 3] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 3]
      }
    }

    // Final pass into the returned texture, laid out as in renderGaussianBlur, with J taking
    // preStep.
    val resultTexture = frameBufferTexture
    try {
      resultTexture.l0(true, 0)

      linearBlurProgram.run {
        D(0f, 0f, 0f, 0f)
        G(-0.5f, 0.5f)
        J(preStepVirtualMipMapTexture)
        g()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      resultTexture.n0()
    }
  }

  /**
   * Works like renderLinearBlur, but the two points lie on a line through the centre, and the
   * inner and outer radii go to M and J.
   */
  @WorkerThread
  fun renderMirroredBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
    val scaleCenterX = scaleContext.absoluteX
    val scaleCenterY = scaleContext.absoluteY

    val angle = scaleContext.sourceRotation
    // Same inner/outer split as the radial mode: W() and absoluteHeight minus W().
    val innerRadius = scaleContext.W()
    val outerRadius = scaleContext.absoluteHeight - scaleContext.W()

    // With angle 0 and centre (500, 400) the points are (-500, 400) and (1500, 400); the rotation
    // below then turns this line about the centre by sourceRotation.
    points[0] = scaleCenterX - 1e3f
    points[1] = scaleCenterY

    points[2] = scaleCenterX + 1e3f
    points[3] = scaleCenterY

    val matrix = Matrix2.obtain()
    matrix.setRotate(angle, scaleCenterX, scaleCenterY)
    matrix.mapPoints(points)
    matrix.recycle()

    mirroredBlurProgram.x(
      false,
      GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
      sourceVirtualMipMapTexture.g()
    )
    mirroredBlurProgram
      .apply {
        A()
        u(regionRect, viewRect, sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        Q(sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        E(radius)
        M(innerRadius)
        J(outerRadius)
        O(points[0], points[1])
        H(points[2], points[3])
      }

    // The per-level pass uses L to hand the source to mirroredBlurProgram, and the final pass uses
    // L with preStep.
    run {
      val vmmt = preStepVirtualMipMapTexture
      vmmt.r(sourceVirtualMipMapTexture.k())
      vmmt.q(sourceVirtualMipMapTexture.i())
      vmmt.p(
        // Number of mipmap levels, derived from the padded texture size.
        c(
          8,
          ceil(
            log2(
              e(
                ((1 shl sourceVirtualMipMapTexture.i()) * sourceVirtualMipMapTexture.k() +
                    Math.max(
                      sourceVirtualMipMapTexture.o(),
                      sourceVirtualMipMapTexture.f()
                    )) / (d.o.c() / 2.0),
                1.0
              )
            )
          ).toInt() + 1
        )
      )
      vmmt.v(sourceVirtualMipMapTexture.o())
      vmmt.u(sourceVirtualMipMapTexture.f())

      val isLastStepWithTextureSub =
        vmmt.g() < sourceVirtualMipMapTexture.i()

      for (step in 0 until vmmt.g()) {
        val stepScale = 1 shl step
        val noTopPadding =
          isLastStepWithTextureSub && step == vmmt.g() - 1
        // The last step scales its padding up to the needed mipmap level.
        val hwp =
          if (noTopPadding) (1 shl sourceVirtualMipMapTexture.i() - step) * sourceVirtualMipMapTexture.k()
          else sourceVirtualMipMapTexture.k()

        val width = g(sourceVirtualMipMapTexture.o() / stepScale + 2 * hwp, 1)
        val height = g(sourceVirtualMipMapTexture.f() / stepScale + 2 * hwp, 1)
        vmmt.h()[step * 4 + 0] = width
        vmmt.h()[step * 4 + 1] = height
        vmmt.h()[step * 4 + 2] = hwp
        vmmt.h()[step * 4 + 3] = hwp * 2

        val fbo = vmmt.e()[step] as GlFrameBufferTexture

        when {
          vmmt.g() == 1 -> fbo.E(GLES20.GL_LINEAR_MIPMAP_LINEAR)
          noTopPadding -> fbo.E(GLES20.GL_LINEAR_MIPMAP_NEAREST)
          else -> fbo.E(GLES20.GL_LINEAR)
        }

        val frameBufferTexture = vmmt.e()[step] as GlFrameBufferTexture
        frameBufferTexture.O(width, height)

        @Suppress("TooGenericExceptionCaught")
        try {
          frameBufferTexture.l0(true, 0)


          val stepInfo = GlVirtualMipMapTexture.StepInfo.s.a()
          stepInfo.apply {
            J(width)
            K(height)
            D(hwp * stepScale)
            B(hwp * stepScale)
            C(hwp * stepScale)
            y(hwp * stepScale)
            I(stepScale)
            H(hwp / height.toFloat())
            F(hwp / width.toFloat())
            G(hwp / width.toFloat())
            E(hwp / height.toFloat())
          }

          mirroredBlurProgram
            .run {
              D(stepInfo.o(), stepInfo.t(), stepInfo.q(), stepInfo.i())

              G(0.5f, 0.5f)

              L(sourceVirtualMipMapTexture)
              g()
            }
          stepInfo.recycle()
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          frameBufferTexture.n0()
        }
      }
      for (step in vmmt.g() until 8) {
        vmmt.h()[step * 4 + 0] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 0]
        vmmt.h()[step * 4 + 1] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 1]
        vmmt.h()[step * 4 + 2] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 2]
        vmmt.h()[step * 4 + 3] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 3]
      }
    }
    val resultTexture = frameBufferTexture
    try {
      resultTexture.l0(true, 0)

      mirroredBlurProgram.run {
        D(0f, 0f, 0f, 0f)
        G(-0.5f, 0.5f)
        L(preStepVirtualMipMapTexture)
        g()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      resultTexture.n0()
    }
  }

  /**
   * Needs no rotated points: the centre and the two radii from scaleContext go straight to
   * radialBlurProgram.
   */
  @WorkerThread
  fun renderRadialBlur(radius: Float, regionRect: MultiRect, scaleContext: TransformedVector) {
    val scaleCenterX = scaleContext.absoluteX
    val scaleCenterY = scaleContext.absoluteY
    val innerRadius = scaleContext.W()
    val outerRadius = scaleContext.absoluteHeight - scaleContext.W()

    radialBlurProgram.x(
      false,
      GlVirtualMipMapTexture.VirtualTextureType.TEXTURE_CHOICE,
      sourceVirtualMipMapTexture
        .g()
    )
    radialBlurProgram
      .apply {
        A()
        u(regionRect, viewRect, sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
        O(sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())

        E(radius)
        K(innerRadius)
        H(outerRadius)
        M(scaleCenterX, scaleCenterY)
      }
    // Same per-level pass as the other modes, with J handing the source to radialBlurProgram.
    run {
      val vmmt = preStepVirtualMipMapTexture
      vmmt.r(sourceVirtualMipMapTexture.k())
      vmmt.q(sourceVirtualMipMapTexture.i())
      vmmt.p(
        // Number of mipmap levels, derived from the padded texture size.
        c(
          8,
          ceil(
            log2(
              e(
                ((1 shl sourceVirtualMipMapTexture.i()) * sourceVirtualMipMapTexture.k() +
                    Math.max(
                      sourceVirtualMipMapTexture.o(),
                      sourceVirtualMipMapTexture.f()
                    )) / (d.o.c() / 2.0),
                1.0
              )
            )
          ).toInt() + 1
        )
      )
      vmmt.v(sourceVirtualMipMapTexture.o())
      vmmt.u(sourceVirtualMipMapTexture.f())

      val isLastStepWithTextureSub =
        vmmt.g() < sourceVirtualMipMapTexture.i()

      for (step in 0 until vmmt.g()) {
        val stepScale = 1 shl step
        val noTopPadding =
          isLastStepWithTextureSub && step == vmmt.g() - 1
        // The last step scales its padding up to the needed mipmap level.
        val hwp =
          if (noTopPadding) (1 shl sourceVirtualMipMapTexture.i() - step) * sourceVirtualMipMapTexture.k()
          else sourceVirtualMipMapTexture.k()

        val width = g(sourceVirtualMipMapTexture.o() / stepScale + 2 * hwp, 1)
        val height = g(sourceVirtualMipMapTexture.f() / stepScale + 2 * hwp, 1)
        vmmt.h()[step * 4 + 0] = width
        vmmt.h()[step * 4 + 1] = height
        vmmt.h()[step * 4 + 2] = hwp
        vmmt.h()[step * 4 + 3] = hwp * 2

        val fbo = vmmt.e()[step] as GlFrameBufferTexture

        when {
          vmmt.g() == 1 -> fbo.E(GLES20.GL_LINEAR_MIPMAP_LINEAR)
          noTopPadding -> fbo.E(GLES20.GL_LINEAR_MIPMAP_NEAREST)
          else -> fbo.E(GLES20.GL_LINEAR)
        }

        val frameBufferTexture = vmmt.e()[step] as GlFrameBufferTexture
        frameBufferTexture.O(width, height)

        @Suppress("TooGenericExceptionCaught")
        try {
          frameBufferTexture.l0(true, 0)


          val stepInfo = GlVirtualMipMapTexture.StepInfo.s.a()
          stepInfo.apply {
            J(width)
            K(height)
            D(hwp * stepScale)
            B(hwp * stepScale)
            C(hwp * stepScale)
            y(hwp * stepScale)
            I(stepScale)
            H(hwp / height.toFloat())
            F(hwp / width.toFloat())
            G(hwp / width.toFloat())
            E(hwp / height.toFloat())
          }

          radialBlurProgram
            .run {
              D(stepInfo.o(), stepInfo.t(), stepInfo.q(), stepInfo.i())
              // J comes before G here, unlike the linear and mirrored passes; both are still set
              // before g().
              J(sourceVirtualMipMapTexture)
              G(0.5f, 0.5f)
              g()
            }
          stepInfo.recycle()
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          frameBufferTexture.n0()
        }
      }
      for (step in vmmt.g() until 8) {
        vmmt.h()[step * 4 + 0] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 0]
        vmmt.h()[step * 4 + 1] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 1]
        vmmt.h()[step * 4 + 2] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 2]
        vmmt.h()[step * 4 + 3] =
          vmmt.h()[(vmmt.g() - 1) * 4 + 3]
      }
    }
    val resultTexture = frameBufferTexture
    try {
      resultTexture.l0(true, 0)

      radialBlurProgram.run {
        D(0f, 0f, 0f, 0f)
        J(preStepVirtualMipMapTexture)
        G(-0.5f, 0.5f)
        g()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      resultTexture.n0()
    }
  }

  /**
   * Fills sourceVirtualMipMapTexture level by level: each level is fetched through
   * requestSourceAsTexture with a region outset by that level's padding, and the texture is
   * returned. The level estimate reads viewRect, so it depends on the bounds last copied there.
   */
  fun prepareSourceTexture(wc: RenderRequest): GlVirtualMipMapTexture {
    val request = Request.m.e(wc)

    // One twentieth of the shorter view side in sample units: 2000 x 1500 at sampleScale 1 gives
    // 75.
    val inputTextureSize = Math.min(viewRect.currentWidth(), viewRect.currentHeight()) / wc.sampleScale / 20

    val texStep = 5
    // Levels needed at 5 px of padding per level: ceil(log2(75 / 5)) = ceil(3.91) = 4.
    var mipMapLevelNeeded = ceil(log2(inputTextureSize / texStep)).toInt()

    // s and t are reset to 1 here and set to the region-to-pixel ratios further down.
    sourceVirtualMipMapTexture.s(1f)
    sourceVirtualMipMapTexture.t(1f)

    val vmmt = sourceVirtualMipMapTexture
    val width = wc.width
    val height = wc.height
    val areaRect = wc.regionRect
    // Preview mode always uses one level and no padding, whatever the view size.
    if (wc.isPreviewMode) {
      mipMapLevelNeeded = 1
    }
    val hwp = if (wc.isPreviewMode) 0 else texStep
    vmmt.r(hwp)
    vmmt.q(mipMapLevelNeeded)
    // Same formula as in the render methods, with N = 2^level x hwp + max(width, height); a 1080 x
    // 720 request in preview gives N = 1080.
    vmmt.p(
      // Number of mipmap levels, derived from the padded texture size.
      c(
        8,
        ceil(
          log2(
            e(
              ((1 shl mipMapLevelNeeded) * hwp + Math.max(width, height)) / (d.o.c() / 2.0),
              1.0
            )
          )
        ).toInt() + 1
      )
    )

    vmmt.v(width)
    vmmt.u(height)

    // Written with > where the render methods use <, but it is the same test: more levels needed
    // than vmmt.g() reports.
    val isLastStepWithTextureSub = mipMapLevelNeeded > vmmt.g()

    // Region size per output pixel: a region 4000 wide requested at 1000 px gives 4.
    vmmt.s(areaRect.width() / width)
    vmmt.t(areaRect.height() / height)

    for (step in 0 until vmmt.g()) {
      val stepScale = 1 shl step
      val noTopPadding = isLastStepWithTextureSub && step == vmmt.g() - 1
      // The last step scales its padding up to the needed mipmap level.
      val halfTexturePadding =
        if (noTopPadding) (1 shl mipMapLevelNeeded - step) * hwp else hwp

      val sizeWidth = g(width / stepScale + 2 * halfTexturePadding, 1)
      val sizeHeight = g(height / stepScale + 2 * halfTexturePadding, 1)
      vmmt.h()[step * 4 + 0] = sizeWidth
      vmmt.h()[step * 4 + 1] = sizeHeight
      vmmt.h()[step * 4 + 2] = halfTexturePadding
      vmmt.h()[step * 4 + 3] = halfTexturePadding * 2

      val fbo = vmmt.e()[step] as GlFrameBufferTexture
      when {
        vmmt.g() == 1 -> fbo.E(GLES20.GL_LINEAR_MIPMAP_LINEAR)
        noTopPadding -> fbo.E(GLES20.GL_LINEAR_MIPMAP_NEAREST)
        else -> fbo.E(GLES20.GL_LINEAR)
      }

      val frameBufferTexture = vmmt.e()[step] as GlFrameBufferTexture
      frameBufferTexture.O(sizeWidth, sizeHeight)

      @Suppress("TooGenericExceptionCaught")
      try {
        frameBufferTexture.l0(true, 0)

        val stepInfo = GlVirtualMipMapTexture.StepInfo.s.a()
        stepInfo.apply {
          J(sizeWidth)
          K(sizeHeight)
          D(halfTexturePadding * stepScale)
          B(halfTexturePadding * stepScale)
          C(halfTexturePadding * stepScale)
          y(halfTexturePadding * stepScale)
          I(stepScale)
          H(halfTexturePadding / sizeHeight.toFloat())
          F(halfTexturePadding / sizeWidth.toFloat())
          G(halfTexturePadding / sizeWidth.toFloat())
          E(halfTexturePadding / sizeHeight.toFloat())
        }

        // Source region of this step, grown by the step's padding.
        val stepRect = stepInfo.z()
        stepRect.assignFrom(areaRect)
        stepRect.outset(
          stepInfo.b() * vmmt.m(),
          stepInfo.g() * vmmt.n(),
          stepInfo.c() * vmmt.m(),
          stepInfo.a() * vmmt.n()
        )

        // request receives the outset stepRect through f and stepInfo.l() through v before the
        // fetch, so each level samples the area around regionRect plus its padding.
        val requestSourceAsTexture =
          requestSourceAsTexture(
            request
              .f(stepInfo.z())
              .v(stepInfo.l())
          )

        vmmt.j()
          .also { mrt ->
            val program = vmmt.d()
            mrt.f(program)
            program.D(requestSourceAsTexture)
            mrt.k()
            mrt.e()
          }
        stepInfo.recycle()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        frameBufferTexture.n0()
      }
    }
    for (step in vmmt.g() until 8) {
      vmmt.h()[step * 4 + 0] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 0]
      vmmt.h()[step * 4 + 1] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 1]
      vmmt.h()[step * 4 + 2] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 2]
      vmmt.h()[step * 4 + 3] =
        vmmt.h()[(vmmt.g() - 1) * 4 + 3]
    }
    // Recycled only once, after the loop, because every level reused the same request.
    request.recycle()
    // O gets the source's o() and f(), the same pair every render method passes to its program's u
    // call.
    frameBufferTexture.O(sourceVirtualMipMapTexture.o(), sourceVirtualMipMapTexture.f())
    // doOperation ignores this return value and reads sourceVirtualMipMapTexture directly.
    return vmmt
  }

  /** Flags this operation as dirty. */
  @AnyThread
  override fun flagAsDirty() {
    // Only delegates to the superclass; the override adds the @AnyThread annotation.
    super.flagAsDirty()
  }

  companion object
}
