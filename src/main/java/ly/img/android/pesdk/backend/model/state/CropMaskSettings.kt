/*
 * Holds a single integer crop mask radius that defaults to 0 and lists only its own name string,
 * unlike the color values. Like the other settings, it can be rebuilt from a Parcel through
 * CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings holding the radius of the crop mask.
 */
open class CropMaskSettings @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {

    /**
     * The radius for the mask
     */
    var radius: Int by ImglySettings.c(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("CropMaskSettings.RADIUS"), null, null, null, null, null)


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings?> =
            object : Parcelable.Creator<CropMaskSettings?> {
                override fun createFromParcel(source: Parcel): CropMaskSettings? {
                    return CropMaskSettings(source)
                }

                override fun newArray(size: Int): Array<CropMaskSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
