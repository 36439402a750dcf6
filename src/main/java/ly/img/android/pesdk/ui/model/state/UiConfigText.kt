/*
 * Holds the text tool's UI settings: the tool and quick option rows, a font list with a preview
 * list built from it, two color palettes, and default font, color, background and alignment
 * values. Every property is declared through the setting delegate of ImglySettings. Each change to
 * fontList runs a callback that clears fontPreviewList and rebuilds it from the fonts. Each
 * default getter returns its stored value if there is one. Otherwise it derives a value from the
 * matching list on the first call and stores it, so later edits of that list no longer change the
 * result.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.BaseFontSource
import com.renratro.android.obfuscated.ColorOption
import com.renratro.android.obfuscated.ColorConfig
import com.renratro.android.obfuscated.FontPreviewItem
import com.renratro.android.obfuscated.ImageOption
import com.renratro.android.obfuscated.ImageResources
import com.renratro.android.obfuscated.TextColorIds
import com.renratro.android.obfuscated.TextToolConstants

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.QuickOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpacerOption
import ly.img.android.pesdk.ui.panels.item.TextAlignOption
import ly.img.android.pesdk.ui.panels.item.TextColorOption
import ly.img.android.pesdk.ui.panels.item.TextToolOption
import ly.img.android.pesdk.ui.panels.item.TextQuickOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

class UiConfigText(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Entries appear in the order they are added. When the product is not VESDK, L() later removes
     * every entry here whose s() returns 13.
     */
    var optionList by setting(DataSourceArrayList<OptionItem>().apply {
        add(TextToolOption(13))
        add(TextToolOption(2))

        add(TextColorOption(3, 0))
        add(TextColorOption(4, 0))
        add(TextAlignOption(5, Paint.Align.CENTER))
    })
    /**
     * The two SpacerOption entries sit between the text quick options, the toggle and the two
     * QuickOption entries.
     */
    var quickOptionsList by setting(DataSourceArrayList<OptionItem>().apply {
            add(TextQuickOption(0))
            add(TextQuickOption(9))
        add(SpacerOption(1))
        add(ToggleOption(8, TextToolConstants.toggleLabel, ImageResources.toggleIcon))
        add(SpacerOption(1))
        add(QuickOption(11, ImageResources.leadingQuickIcon, false))
        add(QuickOption(12, ImageResources.trailingQuickIcon, false))

    })

    // Keeps the font previews in sync with every change of the font list.
    var fontList by setting(DataSourceIdItemList<BaseFontSource>().apply {
        // Every after-change event rebuilds the whole preview list from the current data rather
        // than patching it at the given index, so previews always follow fontList order. The two
        // before-removal hooks do nothing because the rebuild runs once the removal is done.
        addCallback(object : DataSourceArrayList.Callback {
            override fun beforeListItemRemoved(data: List<*>, index: Int) {
            }

            override fun beforeListItemsRemoved(data: List<*>, startIndex: Int, endIndex: Int) {
            }

            override fun listInvalid(data: List<*>) {
                // apply { clear() } empties the preview list and passes that same instance on, so
                // buildFontPreviews refills it in place. An empty fontList leaves the preview list
                // empty.
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun listItemAdded(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun listItemChanged(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun listItemRemoved(data: List<*>, index: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun listItemsAdded(data: List<*>, startIndex: Int, endIndex: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }

            override fun listItemsRemoved(data: List<*>, startIndex: Int, endIndex: Int) {
                buildFontPreviews(data, fontPreviewList.apply { clear() })
            }
        })
    })

    /**
     * Filled only by the fontList callback. Items added here directly are lost on the next
     * fontList change.
     */
    var fontPreviewList by setting(DataSourceIdItemList<FontPreviewItem>())

    /**
     * The ColorOption entry comes first and is skipped when the default is derived. Literals above
     * 0x7fffffff are Long in Kotlin, so toInt() keeps their low 32 ARGB bits; for example,
     * 0xffffffff becomes -1.
     */
    var textColorList by setting(DataSourceArrayList<ImageOption>().apply {
        add(ColorOption(TextColorIds.colorOption))

        add(ImageOption(TextColorIds.white, ColorConfig(0xffffffff.toInt())))
        add(ImageOption(TextColorIds.gray, ColorConfig(0xff7d7d7d.toInt())))
        add(ImageOption(TextColorIds.black, ColorConfig(0xff000000.toInt())))
        add(ImageOption(TextColorIds.lightBlue, ColorConfig(0xff66ccff.toInt())))
        add(ImageOption(TextColorIds.blue, ColorConfig(0xff6686ff.toInt())))
        add(ImageOption(TextColorIds.purple, ColorConfig(0xff8666ff.toInt())))
        add(ImageOption(TextColorIds.violet, ColorConfig(0xffbd67e3.toInt())))
        add(ImageOption(TextColorIds.pink, ColorConfig(0xffff65cb.toInt())))
        add(ImageOption(TextColorIds.red, ColorConfig(0xffe75050.toInt())))
        add(ImageOption(TextColorIds.orange, ColorConfig(0xfff28855.toInt())))
        add(ImageOption(TextColorIds.gold, ColorConfig(0xfffecc66.toInt())))
        add(ImageOption(TextColorIds.yellow, ColorConfig(0xfffff763.toInt())))
        add(ImageOption(TextColorIds.lime, ColorConfig(0xffcbff65.toInt())))
        add(ImageOption(TextColorIds.green, ColorConfig(0xff9cef96.toInt())))
        add(ImageOption(TextColorIds.turquoise, ColorConfig(0xff54ffea.toInt())))
    })
    var textBackgroundColorList by setting(DataSourceArrayList<ImageOption>().apply {
        add(ColorOption(TextColorIds.colorOption))

        // This literal fits in an Int, so it needs no toInt(). Alpha 0 makes this entry fully
        // transparent.
        add(ImageOption(TextColorIds.transparent, ColorConfig(0x00000000)))

        add(ImageOption(TextColorIds.white, ColorConfig(0xffffffff.toInt())))
        add(ImageOption(TextColorIds.gray, ColorConfig(0xff7d7d7d.toInt())))
        add(ImageOption(TextColorIds.black, ColorConfig(0xff000000.toInt())))
        add(ImageOption(TextColorIds.lightBlue, ColorConfig(0xff66ccff.toInt())))
        add(ImageOption(TextColorIds.blue, ColorConfig(0xff6686ff.toInt())))
        add(ImageOption(TextColorIds.purple, ColorConfig(0xff8666ff.toInt())))
        add(ImageOption(TextColorIds.violet, ColorConfig(0xffbd67e3.toInt())))
        add(ImageOption(TextColorIds.pink, ColorConfig(0xffff65cb.toInt())))
        add(ImageOption(TextColorIds.red, ColorConfig(0xffe75050.toInt())))
        add(ImageOption(TextColorIds.orange, ColorConfig(0xfff28855.toInt())))
        add(ImageOption(TextColorIds.gold, ColorConfig(0xfffecc66.toInt())))
        add(ImageOption(TextColorIds.yellow, ColorConfig(0xfffff763.toInt())))
        add(ImageOption(TextColorIds.lime, ColorConfig(0xffcbff65.toInt())))
        add(ImageOption(TextColorIds.green, ColorConfig(0xff9cef96.toInt())))
        add(ImageOption(TextColorIds.turquoise, ColorConfig(0xff54ffea.toInt())))
    })

    /**
     * A null value means no default has been chosen yet. The matching getter derives one from its
     * list on the first call and writes it back here.
     */
    var defaultTextColorRaw by setting<Int?>(null)
    var defaultTextBackgroundColor by setting<Int?>(null)
    var defaultFontIdValue by setting<String?>(null)
    /**
     * Starts with the same CENTER alignment that optionList gives to its TextAlignOption.
     */
    var defaultTextAlignmentValue by setting(Paint.Align.CENTER)

    /**
     * Replaces the contents of the existing fontList instance instead of assigning a new list, so
     * the preview callback attached to that instance stays in effect. apply returns this config,
     * which allows chaining.
     */
    fun setFontList(fontList: List<BaseFontSource>) = apply {
        this.fontList.set(fontList)
    }

    /**
     * After the base step runs, this removes every optionList entry whose s() returns 13 unless
     * g() reports VESDK. removeAll checks all entries, so duplicates go too.
     */
    override fun L() {
        super.L()
        if (g() != IMGLYProduct.VESDK) {
            optionList.removeAll {
                it.s() == 13
            }
        }
    }

    /**
     * Adds a FontPreviewItem for every font item of the given list to the given FontPreviewItem list.
     *
     * @param dependentList base list for the loaded FontPreviewItems
     * @param fontPreviewList list to store the loaded FontPreviewItems
     */
    private fun buildFontPreviews(
        dependentList: List<*>,
        fontPreviewList: DataSourceIdItemList<FontPreviewItem>
    ) = fontPreviewList.apply {
        // Appends without clearing, and elements that are not BaseFontSource are skipped. The
        // preview list can therefore be shorter than dependentList.
        dependentList.forEach {
            if (it is BaseFontSource) {
                add(FontPreviewItem(it.getIdentifier(), it.preview))
            }
        }
    }

    /**
     * Returns super.clone() as Any, so callers must cast the result to UiConfigText.
     */
    override fun clone(): Any {
        return super.clone()
    }

    override fun S(): Boolean {
        return false
    }

    // Obfuscated names of the getters (alias rule), for UiStateText and the text panels.
    fun j0() = getDefaultFontId()
    fun l0() = getDefaultTextAlignment()
    fun n0() = getDefaultTextBackgroundColor()
    fun p0() = getDefaultTextColor()
    fun r0() = fontList
    fun s0() = fontPreviewList
    fun v0() = textBackgroundColorList
    fun w0() = textColorList

    fun getDefaultFontId(): String {
        // On the first call, this stores the first font's identifier. For example, fonts [a, b]
        // give a, and a is kept even if it is later removed. With an empty fontList, null is
        // stored, so the next call tries again, and a RuntimeException is thrown.
        return defaultFontIdValue ?: run {
            val fontId = fontList.firstOrNull()?.getIdentifier()
            defaultFontIdValue = fontId
            fontId ?: throw RuntimeException(
                "The UiConfigText.fontList is empty, " +
                        "please provide at minimum one item or set UiConfigText.setDefaultFont(String id)"
            )
        }
    }

    fun getDefaultTextAlignment() = defaultTextAlignmentValue
    fun getDefaultTextBackgroundColor(): Int {
        return defaultTextBackgroundColor ?: run {
            // The size check only covers an empty list. If every entry is a ColorOption, find
            // returns null and !! throws a NullPointerException. With the default list,
            // ColorOption is skipped and the transparent entry gives 0.
            val argb = if (textBackgroundColorList.size > 0) {
                textBackgroundColorList.find {
                    it !is ColorOption
                }!!.color.argb
            } else {
                throw RuntimeException(
                    "The UiConfigText.textBackgroundColorList is empty, " +
                            "please provide at minimum one item or set UiConfigText.setDefaultTextBackgroundColor(int color)"
                )
            }
            // Once stored, this value is returned on every later call, whatever happens to the
            // list.
            defaultTextBackgroundColor = argb
            argb
        }
    }

    fun getDefaultTextColor(): Int {
        return defaultTextColorRaw ?: run {
            // The same derivation as for the background: with the default list, white is the first
            // entry that is not a ColorOption, so the result is 0xffffffff, that is -1.
            val argb = if (textColorList.size > 0) {
                textColorList.find { it !is ColorOption }!!.color.argb
            } else {
                throw RuntimeException(
                    "The UiConfigText.textColorList is empty, " +
                            "please provide at minimum one item or set UiConfigText.setDefaultTextColor(int color)"
                )
            }
            defaultTextColorRaw = argb
            argb
        }
    }

    companion object {
        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // Android reads this static field, which @JvmField exposes, to rebuild instances. The
            // parcel goes straight to the ImglySettings constructor.
            override fun createFromParcel(source: Parcel): UiConfigText = UiConfigText(source)
            override fun newArray(size: Int): Array<UiConfigText?> = arrayOfNulls(size)
        }
    }
}
