package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel

import com.renratro.android.obfuscated.ColorMatrixFactory

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * [SpriteLayerSettings] contains the individual settings of a sprite layer instance.
 */
abstract class SpriteLayerSettings : AbsLayerSettings {

  // Baseline: center. Normalized x coordinate.
  var normalizedXValue: Double by ImglySettings.c(
      0.5,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)
  val normalizedX: Double get() = normalizedXValue

  // Baseline: center. Normalized y coordinate.
  var normalizedYValue: Double by ImglySettings.c(
      0.5,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)
  val normalizedY: Double get() = normalizedYValue

  // Baseline: 0. Rotation of this sprite in degree.
  var rotationValue: Float by ImglySettings.c(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)
  val rotation: Float get() = rotationValue

  // Set once the sprite has been placed.
  var hasInitialPosition: Boolean by ImglySettings.c(
      false,
      Boolean::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      false,
      arrayOf(),
      null, null, null, null, null)
  val hasInitialPositionCompat: Boolean get() = hasInitialPosition

  // Baseline: transparent. Sprites content can be covered with a solid color.
  var solidColorValue: Int by ImglySettings.c(
      0,
      Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: transparent. Sprites content can be covered with a colorize multiplied overlay.
  var colorizeColorValue: Int by ImglySettings.c(
      0,
      Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  /**
   * Starts dirty so the first getColorFilterMatrix call builds the matrix. Each setter that
   * changes a color input only raises this flag; the matrix is rebuilt later.
   */
  private val colorMatrixDirty = AtomicBoolean(true)
  /**
   * A single instance that is reset and rebuilt in place. Callers of getColorFilterMatrix always
   * receive this same object, so later rebuilds change what they hold. A snapshot does not keep
   * it: the matrix is rebuilt from the values (V marks it stale).
   */
  val colorMatrixValue: ColorMatrix by ImglySettings.c(
      ColorMatrix(),
      null,
      RevertStrategy.NONE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: 1. Opacity.
  var opacityValue: Float by ImglySettings.c(
      1f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: 0. Contrast.
  var contrastValue: Float by ImglySettings.c(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: 0. Brightness.
  var brightnessValue: Float by ImglySettings.c(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: 0. Saturation.
  var saturationValue: Float by ImglySettings.c(
      0f,
      Float::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: false. The layer content is mirrored horizontally.
  var horizontalMirrored: Boolean by ImglySettings.c(
      false,
      Boolean::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  // Baseline: 0. The start time of this sprite.
  var startTimeInNano: Long by ImglySettings.c(
      0L,
      Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("SpriteLayer.START_TIME"),
      null, null, null, null, null)

  // Baseline: -1. The end time of this sprite.
  var endTimeInNanoValue: Long by ImglySettings.c(
      -1L,
      Long::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf("SpriteLayer.END_TIME"),
      null, null, null, null, null)

  // A non-positive end time stands for an open end.
  var endTimeInNano: Long
    get() = endTimeInNanoValue.let { if (it <= 0) 4611686018427387903L else it }
    set(value) { endTimeInNanoValue = value }

  // ======================================= //
  // ================= GPU ================= //

  internal var preFilterMatrix: ColorMatrix? = null
  internal var postFilterMatrix: ColorMatrix? = null

  /**
   * Rebuilds the matrix first if any input changed since the last build.
   */
  open fun getColorFilterMatrix(): ColorMatrix {
    updateColorMatrix()
    return colorMatrixValue
  }

  // ======================================= //
  // ================ Methods ============== //
  // ======================================= //

  /**
   * Sets the rotation and returns this instance.
   */
  open fun setRotationValueChained(value: Float) = apply {
    setRotationValueNotify(value)
  }

  fun setRotationValueNotify(value: Float) {
    rotationValue = value
    // Rotation affects both position and placement, so both events are raised.
    notifyChange("SpriteLayer.POSITION")
    notifyChange("SpriteLayer.PLACEMENT_INVALID")
  }

  open fun invalidateColorMatrix() {
    colorMatrixDirty.set(true)
  }

  open val horizontalMirroredCompat get() = horizontalMirrored

  /**
   * This flip horizontal
   */
  open fun flipHorizontal(): SpriteLayerSettings = apply {
    // Reads through the overridable getter, so a subclass override decides the value that gets
    // toggled.
    horizontalMirrored = !horizontalMirroredCompat
    notifyChange("SpriteLayer.FLIP_HORIZONTAL")
    notifyChange("SpriteLayer.PLACEMENT_INVALID")
  }

  open val rotationCompat get() = rotationValue

  /**
   * This flip horizontal and vertical
   */
  open fun flipVertical(): SpriteLayerSettings = apply {
    // Turning 180 degrees plus a horizontal mirror gives a vertical mirror. Example: 270 becomes
    // 90, and 90 becomes 270.
    rotationValue = ((rotationValue + 180) % 360)
    horizontalMirrored = !horizontalMirroredCompat
    notifyChange("SpriteLayer.FLIP_VERTICAL")
    notifyChange("SpriteLayer.PLACEMENT_INVALID")
  }

  /**
   * Alias that goes through solidColor, so the matrix is invalidated and the event is sent.
   */
  open var color: Int
    get() = solidColor
    set(value) {
      solidColor = value
    }

  open var solidColor: Int
    get() = solidColorValue
    set(value) {
      solidColorValue = value
      invalidateColorMatrix()

      notifyChange("SpriteLayer.SOLID_COLOR")
    }

  /**
   * Alias that goes through colorizeColor, so its side effects run too.
   */
  open var colorizeColorCompat: Int
    get() = colorizeColor
    set(value) {
      colorizeColor = value
    }

  open var colorizeColor: Int
    get() = colorizeColorValue
    set(value) {
      colorizeColorValue = value
      invalidateColorMatrix()

      notifyChange("SpriteLayer.COLORIZE_COLOR")
    }

  /**
   * The opacity, contrast, brightness and saturation setters send no event here. COLOR_FILTER is
   * only sent when updateColorMatrix rebuilds the matrix.
   */
  var opacity: Float
    get() = opacityValue
    set(value) {
      opacityValue = value
      invalidateColorMatrix()
    }

  var contrast: Float
    get() = contrastValue
    set(value) {
      contrastValue = value
      invalidateColorMatrix()
    }

  var brightness: Float
    get() = brightnessValue
    set(value) {
      brightnessValue = value
      invalidateColorMatrix()
    }

  var saturation: Float
    get() = saturationValue
    set(value) {
      saturationValue = value
      invalidateColorMatrix()
    }

  @Synchronized
  open fun updateColorMatrix() {
    // compareAndSet means only one caller rebuilds after each invalidation. A concurrent caller
    // waits until the rebuild has finished.
    if (colorMatrixDirty.compareAndSet(true, false)) {
      colorMatrixValue.reset()

      // A non-zero solid color takes precedence and the colorize color is then ignored. A value of
      // 0 turns either effect off.
      when {
        solidColorValue != 0 -> {
          // The channels stay in 0..255 because they are used as matrix offsets, so every pixel
          // gets this color. Only alpha is kept, scaled by the color's alpha. Example: 0x80FF0000
          // gives red 255 and alpha times 128/255, about 0.5.
          val red = Color.red(solidColorValue).toFloat()
          val green = Color.green(solidColorValue).toFloat()
          val blue = Color.blue(solidColorValue).toFloat()
          val highAlpha = Color.alpha(solidColorValue) / 255f

          colorMatrixValue.postConcat(
              ColorMatrix().apply {
                // Gray-scaling first drops the source hue before the color is applied.
                setSaturation(0f)
                postConcat(
                    ColorMatrix(
                        floatArrayOf(
                            0f, 0f, 0f, 0f, red,
                            0f, 0f, 0f, 0f, green,
                            0f, 0f, 0f, 0f, blue,
                            0f, 0f, 0f, highAlpha, 0f)))
              })
        }
        colorizeColorValue != 0 -> {
          // Here the channels are scaled to 0..1 and multiply the gray value. Example: gray 200
          // with red 255 and green 128 gives red 200 and green about 100.
          val red = Color.red(colorizeColorValue) / 255f
          val green = Color.green(colorizeColorValue) / 255f
          val blue = Color.blue(colorizeColorValue) / 255f
          val highAlpha = Color.alpha(colorizeColorValue) / 255f

          colorMatrixValue.postConcat(
              ColorMatrix().apply {
                setSaturation(0f)
                postConcat(
                    ColorMatrix(
                        floatArrayOf(
                            red, 0f, 0f, 0f, 0f,
                            0f, green, 0f, 0f, 0f,
                            0f, 0f, blue, 0f, 0f,
                            0f, 0f, 0f, highAlpha, 0f)))
              })
        }
      }

      // postConcat applies each step after the earlier ones. The order is tint, pre filter,
      // saturation, contrast, brightness, opacity, then post filter.
      preFilterMatrix?.also { colorMatrixValue.postConcat(it) }

      colorMatrixValue.postConcat(ColorMatrixFactory.saturation(saturationValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.contrast(contrastValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.brightness(brightnessValue))
      colorMatrixValue.postConcat(ColorMatrixFactory.opacity(opacityValue))

      postFilterMatrix?.also { colorMatrixValue.postConcat(it) }
      notifyChange("SpriteLayer.COLOR_FILTER")
    }
  }

  fun notifyChange(event: String) {
    // The event goes to k unchanged and again under the subclass's prefixed key, unless both keys
    // are equal.
    super.k(event)
    val fullKey = buildEventKey(event)
    if (fullKey != event)
      super.k(fullKey)
  }

  override fun V(saveState: Settings.SaveState) {
    super.V(saveState)
    // Values restored from a save state bypass the setters, so the matrix must be marked stale
    // here.
    invalidateColorMatrix()
  }

  // Obfuscated names the layers and colour panels call (alias rule: JVM names in alphabetical order).
  fun e1() = normalizedX
  fun f1() = normalizedY
  fun h1() = rotation
  fun X0() = rotationCompat
  fun g1() = startTimeInNano
  fun O0() = endTimeInNano
  fun j1() = hasInitialPosition
  fun k1() = horizontalMirrored
  fun I0() = getColorFilterMatrix()
  fun E0() = flipHorizontal()
  fun F0() = flipVertical()
  fun K0() = colorizeColor
  fun n1(color: Int) { colorizeColor = color }
  fun b1() = solidColor
  fun D1(color: Int) { solidColor = color }
  val A: Boolean get() = isSelectable()

  abstract fun buildEventKey(event: String): String

  // ======================================= //
  // ================ Parcel =============== //
  // ======================================= //

  /**
   * Use this constructor to create from parcel.
   * You can also use it with a null value to create a new instance
   */
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  /**
   * Creates a new instance; the given class is not used.
   */
  constructor(enumClass: Class<out Enum<*>>) : this()

  companion object

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any = super.clone()
}
