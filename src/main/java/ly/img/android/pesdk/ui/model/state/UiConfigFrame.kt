/*
 * Holds the frame tool's settings as an ImglySettings subclass that Android can rebuild from a
 * Parcel through CREATOR. Each list is a delegated property built by ImglySettings.c with its
 * default contents written out here. The frame list starts empty and is filled through
 * setFrameList. The option and quick option lists start with fixed items. h0, j0 and k0 return the
 * three lists.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.FrameItem
import com.renratro.android.obfuscated.FrameOptionIds
import com.renratro.android.obfuscated.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpacerOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Configuration of the frame tool: the available frames and the frame options.
 */
open class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<UiConfigFrame?> = object : Parcelable.Creator<UiConfigFrame?> {
      // A null parcel is the constructor's default, so a non-null source means the state comes
      // from the parcel.
      override fun createFromParcel(source: Parcel): UiConfigFrame? {
        return UiConfigFrame(source)
      }

      override fun newArray(size: Int): Array<UiConfigFrame?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * All available frame items.
   */
  val frameListValue: DataSourceIdItemList<FrameItem> by ImglySettings.c(
    DataSourceIdItemList<FrameItem>(),
    DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Default options are three FrameOption entries in the order 5, 3, 4, each with an ImageSource
   * made from its own icon resource.
   */
  var optionList: DataSourceArrayList<OptionItem> by ImglySettings.c(
    DataSourceArrayList<OptionItem>().apply {
      val forwardSource = ImageSource.create(ImageResources.forwardIcon)
      add(FrameOption(5, FrameOptionIds.forwardId, forwardSource))
      val backwardSource = ImageSource.create(ImageResources.backwardIcon)
      add(FrameOption(3, FrameOptionIds.backwardId, backwardSource))
      val moveToBackSource = ImageSource.create(ImageResources.toBackIcon)
      add(FrameOption(4, FrameOptionIds.toBackId, moveToBackSource))
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The single ToggleOption with id 0 sits between two SpacerOption(1) entries.
   */
  var quickOptionsList: DataSourceArrayList<OptionItem> by ImglySettings.c(
    DataSourceArrayList<OptionItem>().apply {
      add(SpacerOption(1))
      val toFrontSource = ImageSource.create(ImageResources.toFrontIcon)
      add(ToggleOption(0, FrameOptionIds.toFrontId, toFrontSource))
      add(SpacerOption(1))
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  override fun clone(): Any {
    return super.clone()
  }

  /**
   * h0 goes through getFrameList, so it returns the same list object as frameListValue.
   */
  fun h0() = getFrameList()
  fun j0() = optionList
  fun k0() = quickOptionsList

  /**
   * frameListValue is a val, so the items are replaced through set on the existing list; a caller
   * holding that list from h0 sees the new items.
   */
  fun setFrameList(frameList: List<FrameItem>) {
    this.getFrameList().set(frameList)
  }

  fun getFrameList(): DataSourceIdItemList<FrameItem> {
    return frameListValue
  }
}
