package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.DrawableRes

import com.renratro.android.obfuscated.ColorTypes
import com.renratro.android.obfuscated.ViewUtils

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option with an enabled flag, which is applied to its views on bind. getItemLayout() returns layoutRes,
 * which defaults to ColorTypes.toggleOption.
 */
open class ToggleOption: OptionItem {
    private var enabled: Boolean = true

    @JvmOverloads
    constructor(i: Int, name: String, imageSource: ImageSource, enabled: Boolean = true, layoutRes: Int = ColorTypes.toggleOption): super(i, name, imageSource) {
        this.enabled = enabled
        this.layoutRes = layoutRes
    }
    @JvmOverloads
    constructor(i: Int, stringResId: Int, imageSource: ImageSource, enabled: Boolean = true, layoutRes: Int = ColorTypes.toggleOption): super(i, stringResId, imageSource) {
        this.enabled = enabled
        this.layoutRes = layoutRes
    }

    @JvmOverloads
    constructor(i: Int, name: String, @DrawableRes drawableResId: Int, enabled: Boolean = true, layoutRes: Int = ColorTypes.toggleOption):
            this(i, name, ImageSource.create(drawableResId), enabled, layoutRes)
    @JvmOverloads
    constructor(i: Int, @DrawableRes drawableResId: Int, enabled: Boolean = true, layoutRes: Int = ColorTypes.toggleOption):
            this(i, "", ImageSource.create(drawableResId), enabled, layoutRes)
    @JvmOverloads
    constructor(i: Int, stringResId: Int, @DrawableRes drawableResId: Int, enabled: Boolean = true, layoutRes: Int = ColorTypes.toggleOption):
            this(i, stringResId, ImageSource.create(drawableResId), enabled, layoutRes)

    override fun staysSelected() = false

    override fun getItemLayout() = layoutRes
    private val layoutRes: Int

    /**
     * After super binds, each view visited by forEachView is made non-focusable. Its enabled state
     * follows isOptionEnabled().
     */
    override fun bindView(item: View) {
        super.bindView(item)
        ViewUtils.forEachView(item) {
            it.isFocusable = false
            it.isEnabled = this@ToggleOption.isOptionEnabled()
        }
    }

    fun isOptionEnabled(): Boolean = enabled

    /**
     * This only changes the flag. Views reflect it on the next bindView() call.
     */
    open fun setOptionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The order is super state, then enabled as 1 or 0, then layoutRes. The Parcel constructor
     * reads the same order, so change both together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (enabled) 1 else 0)
        dest.writeInt(layoutRes)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel): super(parcel) {
        enabled = parcel.readInt() == 1
        layoutRes = parcel.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleOption> = object : Parcelable.Creator<ToggleOption> {
            override fun createFromParcel(source: Parcel) = ToggleOption(source)
            override fun newArray(size: Int) = arrayOfNulls<ToggleOption?>(size)
        }
    }
}
