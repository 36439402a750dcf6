package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.R

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A blank gap between two groups of options in an option bar; UiConfigMainMenu also puts it in
 * the place of an option the product does not offer. Its id is -1; it is disabled, so clicks on it
 * are ignored. It adds nothing to the parcel.
 */
class SeparatorOption : OptionItem {

    constructor() : super(-1, null as String?, null) {
        setEnabled(false)
    }

    constructor(parcel: Parcel) : super(parcel)

    override fun getItemLayout() = R.layout.imgly_list_item_separator

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeparatorOption> = object : Parcelable.Creator<SeparatorOption> {
            override fun createFromParcel(source: Parcel) = SeparatorOption(source)
            override fun newArray(size: Int) = arrayOfNulls<SeparatorOption?>(size)
        }

        /**
         * Appends the groups to [list] in order, with a gap between two groups. Empty groups are
         * left out.
         */
        @JvmStatic
        fun appendGroups(list: DataSourceArrayList<OptionItem>, groups: List<List<OptionItem>>) {
            var first = true
            for (group in groups) {
                if (group.isEmpty()) continue
                if (!first) {
                    list.add(SeparatorOption())
                }
                list.addAll(group)
                first = false
            }
        }
    }
}
