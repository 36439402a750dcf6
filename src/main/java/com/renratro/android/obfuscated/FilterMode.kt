package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AbstractConfig

/**
 * A filter of the filter tool, registered in the AssetConfig under FilterMode: the identity
 * ([DEFAULT], "imgly_filter_none"), a colour lookup table ([ColorLut]) or a duotone
 * ([DuotoneFilter]). FilterSettings holds the picked one; the filter's strength is kept there.
 */
abstract class FilterMode : AbstractConfig {

    /**
     * A filter that is drawn at a strength: [intensity] from 0 (off) to 1 (full), over the source
     * at [alpha].
     */
    interface Adjustable {
        val alpha: Float
        var intensity: Float
    }

    constructor(id: String) : super(id)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * Every filter is listed under FilterMode in the AssetConfig.
     */
    override val configType: Class<out AbstractConfig>
        get() = FilterMode::class.java

    /**
     * The strength the slider is set to when the filter is picked.
     */
    open fun getDefaultIntensity(): Float = 1f

    /**
     * Where the slider's neutral mark sits for this filter.
     */
    open fun getNeutralStartPoint(): Float = 0f

    /**
     * Whether the filter has a strength to set (the slider shows only then).
     */
    open fun hasIntensity(): Boolean = true

    // The default intensity and neutral start point under the names the camera screen uses.
    fun intensity(): Float = getDefaultIntensity()

    fun neutralPoint(): Float = getNeutralStartPoint()

    /**
     * The identity filter: the photo as it is, nothing to set.
     */
    class NoFilter : FilterMode {
        constructor() : super("imgly_filter_none")

        constructor(parcel: Parcel) : super(parcel)

        override fun hasIntensity(): Boolean = false

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NoFilter> {
                override fun createFromParcel(source: Parcel) = NoFilter(source)
                override fun newArray(size: Int) = arrayOfNulls<NoFilter>(size)
            }
        }
    }

    companion object {
        /**
         * The filter an edit starts with: none.
         */
        @JvmField
        val DEFAULT: FilterMode = NoFilter()
    }
}
