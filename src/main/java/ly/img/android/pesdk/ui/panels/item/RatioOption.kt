/*
 * An option item that carries a ratio and a scale as floats. Both are set by either the
 * string-resource or the name constructor, with defaults of -1 and 1. Both are parcelled after the
 * superclass state.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.ColorTypes

import ly.img.android.pesdk.backend.decoder.ImageSource

open class RatioOption : OptionItem {
    private var ratio: Float
    private var scale: Float

    /**
     * When the caller omits them, ratio becomes -1f and scale becomes 1f, for example
     * RatioOption(i, resId, source) gives ratio -1f and scale 1f.
     */
    @JvmOverloads
    constructor(i: Int, stringResId: Int, source: ImageSource?, ratio: Float = -1f, scale: Float = 1f) : super(i, stringResId, source) {
        this.ratio = ratio
        this.scale = scale
    }

    @JvmOverloads
    constructor(i: Int, name: String?, source: ImageSource?, ratio: Float = -1f, scale: Float = 1f) : super(i, name, source) {
        this.ratio = ratio
        this.scale = scale
    }

    /**
     * Returns true, unlike ColorOption, which returns false.
     */
    override fun staysSelected() = true

    override fun getItemLayout() = ColorTypes.ratioOption

    fun getScale(): Float = scale

    fun getRatio(): Float = ratio

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The order is ratio, then scale. The Parcel constructor reads them in this same order, so
        // swapping either side mixes up the two values.
        parcel.writeFloat(ratio)
        parcel.writeFloat(scale)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel): super(parcel) {
        ratio = parcel.readFloat()
        scale = parcel.readFloat()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RatioOption> = object : Parcelable.Creator<RatioOption> {
            override fun createFromParcel(source: Parcel) = RatioOption(source)
            override fun newArray(size: Int) = arrayOfNulls<RatioOption?>(size)
        }
    }
}
