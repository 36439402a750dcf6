/*
 * Holds one BlendMode under an asset id and carries it through a Parcel. writeToParcel appends the
 * mode's ordinal after the superclass fields, and the Parcel constructor reads them back in the
 * same order. equals and hashCode use only the blend mode, so two configs with different ids but
 * the same mode compare equal.
 */
package com.renratro.android.obfuscated

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.BlendMode

open class BlendModeConfig: ly.img.android.pesdk.backend.model.config.AbstractConfig {

    /** The blend mode what should be used */
    val blendMode: BlendMode

    /**
     * Creates a blend mode config.
     *
     * @param id identifier of the asset
     * @param mode the blend mode what should be used
     */
    constructor(id: String, mode: BlendMode) : super(id) {
        this.blendMode = mode
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel) {
        val readInt = parcel.readInt()
        // A stored -1 maps to NORMAL. Any other value indexes BlendMode.values(), so it must be an
        // ordinal written with the same enum order; for example, 0 gives the first constant.
        blendMode = if (readInt == -1) BlendMode.NORMAL else BlendMode.values()[readInt]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the superclass data, which is the order the Parcel constructor reads.
        dest.writeInt(blendMode.ordinal)
    }

    override val configType: Class<out ly.img.android.pesdk.backend.model.config.AbstractConfig> get() = BlendModeConfig::class.java

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so a subclass instance never equals a plain
        // BlendModeConfig.
        if (other == null || javaClass != other.javaClass) return false

        other as BlendModeConfig

        if (blendMode != other.blendMode) return false

        return true
    }

    override fun hashCode(): Int {
        return blendMode.hashCode()
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<BlendModeConfig> {
            override fun createFromParcel(parcel: Parcel): BlendModeConfig {
                return BlendModeConfig(parcel)
            }

            override fun newArray(size: Int): Array<BlendModeConfig?> {
                return arrayOfNulls(size)
            }

        }
    }
}
