/*
 * Gives access to LoadSettings and LoadState through two lazy handlers. Its companion carries a
 * shared default image source and a size limit. S answers false, and CREATOR rebuilds an instance
 * from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.Defaults
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings giving lazy access to the [LoadSettings] and [LoadState] state objects.
 *
 * @see LoadState
 * @see LoadSettings
 */
open class EditorLoadSettings : ImglySettings {
    /**
     * Each handler calls s only when its value is first read and then keeps the result. Kotlin's
     * default lazy is synchronized, so concurrent first reads receive one object.
     */
    val loadSettingsHandler = lazy { s(LoadSettings::class.java) }
    val loadStateHandler = lazy { s(LoadState::class.java) }


    constructor()
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Always returns false.
     */
    override fun S(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * This is a mutable static field that starts at 64, so assigning it changes the value
         * every caller sees.
         */
        @JvmField
        var sizeLimit: Int = 64

        /**
         * The default image source.
         */
        @JvmField
        val defaultSource = ImageSource.create(Defaults.image)

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings?> = object : Parcelable.Creator<EditorLoadSettings?> {
            override fun createFromParcel(`in`: Parcel): EditorLoadSettings? {
                return EditorLoadSettings(`in`)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
