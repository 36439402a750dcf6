/*
 * Holds twelve color adjustment values, and each read or write of them goes through a delegate
 * built by ImglySettings.c. Gamma starts at 1 and every other value starts at 0, and resetAll
 * writes those same numbers back. The h0 to s0 getters hand the values out. U may call resetAll
 * after the base step when e0 reports true, and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {

    /**
     * Gamma alone defaults to 1 rather than 0. The two name strings are one for this value plus
     * the PREVIEW_DIRTY name that all twelve values list.
     */
    var gamma: Float by ImglySettings.c(
        1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
            "ColorAdjustmentSettings.GAMMA",
            "ColorAdjustmentSettings.PREVIEW_DIRTY"
        ), null, null, null, null, null
    )

    /**
     * Blacks and the ten values after it pass the same arguments as gamma. They differ only in
     * their 0 default and their own name string.
     */
    var blacks: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.BLACKS",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var whites: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.WHITES",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var shadow: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.SHADOW",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var clarity: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.CLARITY",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var exposure: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.EXPOSURE",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var contrast: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.CONTRAST",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var highlight: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.HIGHLIGHT",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var sharpness: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.SHARPNESS",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var saturation: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.SATURATION",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var brightness: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.BRIGHTNESS",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    var temperature: Float by ImglySettings.c(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(
        "ColorAdjustmentSettings.TEMPERATURE",
        "ColorAdjustmentSettings.PREVIEW_DIRTY"
    ), null, null, null, null, null)

    /** Obfuscated getters the Rox operations call, in alphabetical order of the values. */
    fun h0() = blacks
    fun i0() = brightness
    fun j0() = clarity
    fun k0() = contrast
    fun l0() = exposure
    fun m0() = gamma
    fun n0() = highlight
    fun o0() = saturation
    fun p0() = shadow
    fun q0() = sharpness
    fun r0() = temperature
    fun s0() = whites

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The base U runs first, and only then are all twelve values reset when e0 is true. The
     * defaults written by resetAll are therefore what remain after this call.
     */
    public override fun U() {
        super.U()
        if (e0()) {
            resetAll()
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Because this is final, subclasses cannot change the check, which is H applied to
     * Feature.ADJUSTMENTS.
     */
    final override fun e0(): Boolean {
        return H(Feature.ADJUSTMENTS)
    }

    /**
     * Each value is written through its own delegate, one at a time, using the defaults given to
     * ImglySettings.c. For example, gamma goes back to 1 and exposure back to 0.
     */
    fun resetAll() {
        gamma = 1f
        blacks = 0f
        whites = 0f
        shadow = 0f
        clarity = 0f
        exposure = 0f
        contrast = 0f
        highlight = 0f
        sharpness = 0f
        saturation = 0f
        brightness = 0f
        temperature = 0f
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings?> =
            object : Parcelable.Creator<ColorAdjustmentSettings?> {
                override fun createFromParcel(source: Parcel): ColorAdjustmentSettings? {
                    return ColorAdjustmentSettings(source)
                }

                override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
