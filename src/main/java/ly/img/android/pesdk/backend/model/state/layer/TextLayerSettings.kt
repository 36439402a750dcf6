package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.renratro.android.obfuscated.ClampUtils
import com.renratro.android.obfuscated.RangeUtils
import com.renratro.android.obfuscated.TextStickerConfig

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This class represents the settings of a [TextGlLayer].
 */
open class TextLayerSettings : SpriteLayerSettings {

  var stickerTextSizeValue: Double by ImglySettings.c(0.05,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)

  var stickerWidthValue: Double by ImglySettings.c(-1.0,
      Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf(),
      null, null, null, null, null)
  val stickerWidth get() = stickerWidthValue

  var stickerConfig: TextStickerConfig by ImglySettings.c(TextStickerConfig.NO_CONFIG,
      TextStickerConfig::class.java,
      RevertStrategy.CLONE_REVERT,
      true,
      arrayOf("TextLayerSettings.CONFIG"),
      null, null, null, null, null)

  /**
   * Limits the stored size to the range set by the companion's minTextScale and maxTextScale.
   */
  fun getClampedStickerTextSize() = ClampUtils.clamp(stickerTextSizeValue, minTextScale, maxTextScale)

  /**
   * Set [stickerWidthValue], [normalizedXValue], [normalizedYValue], [rotationValue], [stickerTextSizeValue], to the specific values in which the resulting bounds and position
   * of the text sprite will look the same as described by the arguments.
   */
  open fun setTextGeometry(x: Double, y: Double, rotation: Float, textSize: Double, width: Double): TextLayerSettings {
    hasInitialPosition = true
    normalizedXValue = x
    normalizedYValue = y
    rotationValue = rotation
    // The range limit is only applied when the size actually changes.
    if (stickerTextSizeValue != textSize) {
      stickerTextSizeValue = RangeUtils.coerceIn(textSize, minTextScale, maxTextScale)
      k("TextLayerSettings.TEXT_SIZE")
    }
    // Scales the width by the ratio of the stored size to the requested size, so the width stays
    // the same relative to the text. Example: textSize 2.0 with a maximum of 1.5 and width 0.8
    // gives a width of 0.6.
    stickerWidthValue = width * (stickerTextSizeValue / textSize)
    // Only the prefixed keys are passed to k here. notifyChange would also pass the bare key.
    k("TextLayerSettings.SpriteLayer.POSITION")
    k("TextLayerSettings.BOUNDING_BOX")
    k("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  // ======================================= //
  // ============= Setter/Getter ============ //
  // ======================================= //

  /**
   * Creates the [TextGlLayer] for these settings.
   */
  override fun k0(): TextGlLayer {
    // The !! throws if m() returns null.
    return TextGlLayer(m()!!, this)
  }

  override fun S(): Boolean = true

  override fun buildEventKey(event: String): String {
    return "TextLayerSettings.$event"
  }

  override fun w0(): Int? = 12

  /**
   * Notifies that the [stickerConfig] of this instance has changed.
   */
  open fun notifyStickerConfigChanged() {
    k("TextLayerSettings.CONFIG")
  }

  /**
   * The width is stored as given, with no range check or scaling.
   */
  fun setStickerWidth(width: Double) {
    stickerWidthValue = width
    k("TextLayerSettings.BOUNDING_BOX")
    k("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
  }

  fun L1() = stickerConfig
  fun Q1() = notifyStickerConfigChanged()
  fun O1() = stickerWidth
  fun M1() = getClampedStickerTextSize()
  fun U1(width: Double) = setStickerWidth(width)
  fun R1(x: Double, y: Double, rotation: Float, textSize: Double, width: Double) = setTextGeometry(x, y, rotation, textSize, width)

  // ======================================= //
  // =============== Overwrite ============= //
  // ======================================= //

  final override fun e0(): Boolean {
    return H(Feature.TEXT)
  }

  override fun q0(): String? {
    return "imgly_tool_text_options"
  }

  override fun r0(): Float {
    return 1f
  }

  override fun v0(): Boolean {
    return false
  }

  // ======================================= //
  // ================ Parcel =============== //
  // ======================================= //

  /**
   * use this constructor to init your stickerSettings config
   * @param stickerConfig The [TextStickerConfig] that should be used to create this resource.
   */
  @Keep
  constructor(stickerConfig: TextStickerConfig) : this() {
    // Assigned after this() has set up the defaults. The property uses CLONE_REVERT.
    this.stickerConfig = stickerConfig
  }

  /**
   * Use this constructor to create from parcel.
   * You can also use it with a null value to create a new instance
   */
  @Keep
  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any =
      super.clone()

  // ======================================= //
  // =============== Companion ============= //
  // ======================================= //

  companion object {
    // These bounds are mutable and shared by all instances. Changing them only affects later
    // clamping, not sizes already stored.
    @JvmField
    var minTextScale = 0.01
    @JvmField
    var maxTextScale = 1.5

    // Required by Parcelable to rebuild instances through the Parcel constructor.
    @JvmField
    val CREATOR: Parcelable.Creator<TextLayerSettings> = object : Parcelable.Creator<TextLayerSettings> {
      override fun newArray(size: Int): Array<TextLayerSettings?> {
        return arrayOfNulls(size)
      }

      override fun createFromParcel(parcel: Parcel): TextLayerSettings {
        return TextLayerSettings(parcel)
      }
    }
  }
}
