/*
 * Extends ToggleOption with an activated flag. The flag is copied to the item view's activated
 * state on bind and written to a Parcel after the superclass state. The enabled flag of the parent
 * is always passed as true.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.DrawableRes

import com.renratro.android.obfuscated.ColorTypes

import ly.img.android.pesdk.backend.decoder.ImageSource

open class ActivatableOption : ToggleOption {

    private var activated: Boolean = false

    /**
     * drawableResId is wrapped with ImageSource.create. When no layoutRes is given,
     * ColorTypes.activatableOption is used.
     */
    @JvmOverloads
    constructor(i: Int, stringResId: Int,
                @DrawableRes drawableResId: Int, activated: Boolean = false, layoutRes: Int = ColorTypes.activatableOption):
            super(i, stringResId, ImageSource.create(drawableResId), true, layoutRes) {
        this.activated = activated
    }


    override fun bindView(item: View) {
        super.bindView(item)
        item.isActivated = activated
    }

    fun isActivated(): Boolean = activated

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The flag is written as 1 or 0 after all of the superclass fields. The Parcel constructor
        // reads it back in the same position.
        dest.writeInt(if (activated) 1 else 0)
    }

    /**
     * This takes effect on the next bindView() call.
     */
    fun setActivated(activated: Boolean) {
        this.activated = activated
    }

    constructor(parcel: Parcel): super(parcel) {
        // Any value other than 1 reads back as false.
        activated = parcel.readInt() == 1
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivatableOption> = object : Parcelable.Creator<ActivatableOption> {
            override fun createFromParcel(source: Parcel) = ActivatableOption(source)
            override fun newArray(size: Int) = arrayOfNulls<ActivatableOption?>(size)
        }
    }
}
