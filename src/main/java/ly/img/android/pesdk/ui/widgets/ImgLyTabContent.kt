/*
 * Declares a tab page whose title comes from the tabTitle styleable attribute. The title is also
 * wrapped in a parcelable list item that uses the tab-title layout and is compared only by its
 * label.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet

import com.renratro.android.obfuscated.ImageListItem
import com.renratro.android.obfuscated.LayoutIds
import com.renratro.android.obfuscated.StyleableIds

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer

open class ImgLyTabContent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {

    val title: String

    val titleData: TitleData

    init {
        context.theme.obtainStyledAttributes(attrs, StyleableIds.ImgLyTabContent, defStyleAttr, 0).run {
            // A missing tabTitle attribute falls back to the literal "[Unknown]". recycle releases
            // the styled attributes once the read is done.
            title = getString(StyleableIds.ImgLyTabContent_tabTitle) ?: "[Unknown]"
            recycle()
        }
        titleData = TitleData(title)
    }

    class TitleData(label: String) : ImageListItem(label) {
        override fun getType(): Int {
            return LayoutIds.imgly_list_item_tab_title
        }

        override fun isVisible(): Boolean = true

        /**
         * Two items with the same label compare equal, and hashCode also uses only the label, so
         * the two agree.
         */
        override fun equals(other: Any?): Boolean {
            return getLabel() == (other as? TitleData)?.getLabel()
        }

        override fun hashCode(): Int {
            return getLabel()?.hashCode() ?: 0
        }

        /**
         * Only the label is written. createFromParcel rebuilds the item from that one string and
         * uses an empty label when the read returns null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(getLabel())
        }

        companion object CREATOR : Parcelable.Creator<TitleData> {
            override fun createFromParcel(source: Parcel): TitleData = TitleData(source.readString() ?: "")
            override fun newArray(size: Int): Array<TitleData?> = arrayOfNulls(size)
        }
    }
}
