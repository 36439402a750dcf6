/*
 * Keeps the sticker tool's lists as an ImglySettings subclass: the sticker categories and items,
 * plus default lists of tool options, quick actions and colors, each a property delegated to
 * ImglySettings.c with a prebuilt default. Callers replace the sticker list wholesale through the
 * setters, or add one image sticker at a time with addPersonalSticker, which gathers them into one
 * category under a fixed id. onCreate trims the option list after the base class has run its own
 * onCreate. Instances built from a Parcel go through CREATOR into the same constructor used for
 * fresh ones.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.ColorConfig
import com.renratro.android.obfuscated.ColorOption
import com.renratro.android.obfuscated.ColorResources
import com.renratro.android.obfuscated.ImageOption
import com.renratro.android.obfuscated.ImageResources
import com.renratro.android.obfuscated.ImageStickerItem
import com.renratro.android.obfuscated.StickerCategory
import com.renratro.android.obfuscated.StickerItem
import com.renratro.android.obfuscated.StringResources

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.QuickOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ActionOption
import ly.img.android.pesdk.ui.panels.item.SpacerOption
import ly.img.android.pesdk.ui.panels.item.StickerColorOption
import ly.img.android.pesdk.ui.panels.item.StickerOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * JvmOverloads also gives Java callers a no-argument constructor; the parcel, null or not, is
 * passed straight to ImglySettings.
 */
open class UiConfigSticker @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Starts empty; in this class it is filled only through the setters and addPersonalSticker.
     */
    var stickerListsValue: DataSourceIdItemList<AbstractIdItem> by ImglySettings.c(DataSourceIdItemList<AbstractIdItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * Default entries in the order added; the entry with id 16 is removed again in onCreate unless
     * g() returns VESDK.
     */
    var optionList: DataSourceArrayList<OptionItem> by ImglySettings.c(DataSourceArrayList<OptionItem>().apply {
        this.add(StickerOption(16))
        this.add(StickerOption(14))
        this.add(StickerOption(13))
        this.add(ActivatableOption(15, StringResources.sticker_option_title, ImageResources.icon_sticker_option))
        this.add(StickerColorOption(2, 0))
        this.add(StickerColorOption(1, 0))
        this.add(StickerOption(12))
        this.add(StickerOption(10))
        this.add(StickerOption(11))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * SpacerOption(1) is added twice, so ids in this list are not unique and lookups by id here
     * would find only the first spacer.
     */
    var quickOptionList: DataSourceArrayList<OptionItem> by ImglySettings.c(DataSourceArrayList<OptionItem>().apply {
        this.add(ActionOption(0, StringResources.title_add, ImageSource.create(ImageResources.imgly_icon_add)))
        this.add(ActionOption(7, StringResources.title_delete, ImageSource.create(ImageResources.imgly_icon_delete)))
        this.add(SpacerOption(1))
        this.add(ActionOption(3, StringResources.title_flip, ImageSource.create(ImageResources.imgly_icon_horizontal_flip)))
        this.add(ToggleOption(6, StringResources.title_to_front, ImageSource.create(ImageResources.imgly_icon_to_front)))
        this.add(SpacerOption(1))
        this.add(QuickOption(9, ImageResources.icon_first_end_action, false))
        this.add(QuickOption(8, ImageResources.icon_second_end_action, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)
    /**
     * Only the first entry is a ColorOption; the rest pair a fixed color with a resource. Literals
     * above 0x7FFFFFFF are Long in Kotlin and need toInt() to become the ARGB Int, while
     * 0x00000000 already fits in Int.
     */
    var stickerColorList: DataSourceArrayList<ImageOption> by ImglySettings.c(DataSourceArrayList<ImageOption>().apply {
        this.add(ColorOption(ColorResources.color_picker))
        this.add(ImageOption(ColorResources.color_transparent, ColorConfig(0x00000000)))
        this.add(ImageOption(ColorResources.color_white, ColorConfig(0xFFFFFFFF.toInt())))
        this.add(ImageOption(ColorResources.color_gray, ColorConfig(0xFF7D7D7D.toInt())))
        this.add(ImageOption(ColorResources.color_black, ColorConfig(0xFF000000.toInt())))
        this.add(ImageOption(ColorResources.color_light_blue, ColorConfig(0xFF66CCFF.toInt())))
        this.add(ImageOption(ColorResources.color_blue, ColorConfig(0xFF6686FF.toInt())))
        this.add(ImageOption(ColorResources.color_purple, ColorConfig(0xFF8666FF.toInt())))
        this.add(ImageOption(ColorResources.color_orchid, ColorConfig(0xFFBD67E3.toInt())))
        this.add(ImageOption(ColorResources.color_pink, ColorConfig(0xFFFF65CB.toInt())))
        this.add(ImageOption(ColorResources.color_red, ColorConfig(0xFFE75050.toInt())))
        this.add(ImageOption(ColorResources.color_orange, ColorConfig(0xFFF28855.toInt())))
        this.add(ImageOption(ColorResources.color_gold, ColorConfig(0xFFFECC66.toInt())))
        this.add(ImageOption(ColorResources.color_yellow, ColorConfig(0xFFFFF763.toInt())))
        this.add(ImageOption(ColorResources.color_lime, ColorConfig(0xFFCBFF65.toInt())))
        this.add(ImageOption(ColorResources.color_green, ColorConfig(0xFF9CEF96.toInt())))
        this.add(ImageOption(ColorResources.color_aqua, ColorConfig(0xFF54FFEA.toInt())))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null)

    /**
     * Read-only alias of stickerListsValue, so changes made through it land in the same list
     * object.
     */
    val stickerLists: DataSourceIdItemList<AbstractIdItem>
        get() = this.stickerListsValue


    /**
     * Same as addPersonalSticker.
     */
    fun h0(item: ImageStickerItem) = addPersonalSticker(item)
    /**
     * Returns the same object as stickerLists.
     */
    fun m0() = stickerLists

    fun findItemById(id: String?): AbstractIdItem? {
        return stickerLists.findById(id)
    }

    /**
     * Calls set on the current list object instead of assigning a new list to stickerListsValue.
     */
    fun setStickerLists(stickerLists: List<AbstractIdItem>) {
        this.stickerLists.set(stickerLists)
    }

    /**
     * Spreads the varargs into a List so it takes the same path as setStickerLists.
     */
    fun setStickerItems(vararg stickerLists: AbstractIdItem) {
        this.stickerLists.set(listOf(*stickerLists))
    }

    /**
     * Example: with [CatA, CatB] and no personal category, the new category is inserted at index
     * 0; with a personal category of two items at index 1, a three-item category replaces it at
     * index 1.
     */
    fun addPersonalSticker(imageStickerItem: ImageStickerItem) {
        val idx: Int
        // as? gives null both when no entry has this id and when the entry found is not a
        // StickerCategory; both cases are handled as no personal category.
        val personalCategory = findItemById("imgly_sticker_category_personal") as? StickerCategory
        // Copies the items so the existing category's list is not changed; the new sticker goes
        // last.
        val list = if (personalCategory == null) ArrayList<AbstractIdItem>(1) else ArrayList(personalCategory.items)

        list.add(imageStickerItem)

        // Slot of the existing personal category, or the first category slot when there is none yet
        idx = stickerLists.indexOfFirst { any ->
            any !is StickerItem && (any.getIdentifier() == "imgly_sticker_category_personal" || personalCategory == null)
        }

        // The category is rebuilt on every call, so its thumbnail is always the newest sticker's.
        val category = StickerCategory("imgly_sticker_category_personal", StringResources.sticker_category_personal_title, imageStickerItem.thumbnail, list)

        // indexOfFirst returns -1 when no entry matched, e.g. an empty list or one holding only
        // StickerItem entries.
        if (idx <= -1) {
            stickerLists.add(category)
        } else {
            // Inserting keeps every existing category; replacing keeps the personal category in
            // its old slot.
            if (personalCategory == null) {
                stickerLists.add(idx, category)
            } else {
                stickerLists.set(idx, category)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Runs after super.onCreate() so it trims the option list only once the base class has
        // finished creating.
        if (g() != IMGLYProduct.VESDK) {
            optionList.removeAll {
                it.s() == 16
            }
        }
    }

    /**
     * Makes clone public; CloneNotSupportedException from the base class is passed on to the
     * caller.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }


    enum class Event {
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * mechanism looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                return UiConfigSticker(source)
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            override fun newArray(size: Int): Array<UiConfigSticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
