/*
 * Holds the UI theme as one Int setting, starting at 0, in a parcelable ImglySettings object.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class UiConfigTheme : ImglySettings {
    /**
     * RevertStrategy.NONE is passed for this setting, together with a trailing false flag.
     */
    var theme by setting(0, RevertStrategy.NONE, false)

    /**
     * getTheme2 and h0 both return the current theme value.
     */
    fun getTheme2() = theme

    fun h0() = theme

    override fun clone(): Any {
        return super.clone()
    }

    constructor() : super()
    /**
     * CREATOR uses this constructor when unparceling.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme = UiConfigTheme(source)
            override fun newArray(size: Int): Array<UiConfigTheme?> = arrayOfNulls(size)
        }
    }
}
