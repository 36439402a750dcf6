package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.AdjustmentIds
import com.renratro.android.obfuscated.BrushIds
import com.renratro.android.obfuscated.FilterIds
import com.renratro.android.obfuscated.FocusIds
import com.renratro.android.obfuscated.FrameOptionIds
import com.renratro.android.obfuscated.ImageResources
import com.renratro.android.obfuscated.OverlayIds
import com.renratro.android.obfuscated.StringResources
import com.renratro.android.obfuscated.TextToolConstants
import com.renratro.android.obfuscated.ThemeIds
import com.renratro.android.obfuscated.ToggleOptionIds
import com.renratro.android.obfuscated.ToolItem
import com.renratro.android.obfuscated.TrimIds
import com.fullstory.FS
import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.QuickOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SeparatorOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Configuration of the main menu: the tool list, the quick options and the single tool mode.
 */
open class UiConfigMainMenu(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

  companion object {
    /**
     * Same id as the transform entry added in L and listed in supportedSingleTools; keep the three
     * in step.
     */
    val TRANSFORM_TOOL_ID = "imgly_tool_transform"
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<UiConfigMainMenu?> = object : Parcelable.Creator<UiConfigMainMenu?> {
      override fun createFromParcel(source: Parcel): UiConfigMainMenu? {
        return UiConfigMainMenu(source)
      }

      override fun newArray(size: Int): Array<UiConfigMainMenu?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Id of the tool that should be opened initially.
   */
  var initialToolValue: String? by ImglySettings.c(
    null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * List of tool items of the main menu. If it is empty, it gets filled with the tools of the enabled features.
   */
  var toolList: DataSourceIdItemList<ToolItem> by ImglySettings.c(
    DataSourceIdItemList<ToolItem>(),
    DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * If true and [toolList] contains exactly one tool out of [supportedSingleTools], the editor uses single tool mode.
   */
  var singleToolUse: Boolean by ImglySettings.c(
    true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Whether a confirmation dialog should be shown on close.
   */
  var showConfirmCloseDialog: Boolean by ImglySettings.c(
    true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Sticker, text, text design, frame and audio overlay ids are absent here, so a menu holding
   * only one of those never enters single tool mode.
   */
  @Suppress("Unused")
  val supportedSingleTools: Set<String> = setOf(
    "imgly_tool_composition",
    "imgly_tool_trim",
    "imgly_tool_transform",
    "imgly_tool_filter",
    "imgly_tool_adjustment",
    "imgly_tool_focus",
    "imgly_tool_overlay",
    "imgly_tool_brush"
  )

  /**
   * The toggles with ids 3 and 2 are the ones L replaces when the product is not VESDK; id 4 stays
   * for every product.
   */
  var quickOptionsList: DataSourceArrayList<OptionItem> by ImglySettings.c(
    DataSourceArrayList<OptionItem>().apply {
      SeparatorOption.appendGroups(
        list = this, groups = listOf(
          listOf(
            ToggleOption(4, ToggleOptionIds.removeBackgroundTitleId, ImageSource.create(ImageResources.backgroundRemovalIcon)),
            ToggleOption(3, ToggleOptionIds.muteTitleId, ImageSource.create(ImageResources.muteUnmuteIcon))
          ),
          listOf(
            ToggleOption(2, ToggleOptionIds.muteTitleId, ImageSource.create(ImageResources.playPauseOptionIcon))
          ),
          listOf(
            QuickOption(0, ImageResources.firstQuickOptionIcon, false),
            QuickOption(1, ImageResources.secondQuickOptionIcon, false)
          )
        )
      )
    },
    DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  override fun clone(): Any {
    return super.clone()
  }

  fun getInitialTool(): String? {
    return initialToolValue
  }
  /**
   * All three conditions must hold. An empty toolList stops at the size check, so first() is never
   * called on an empty list.
   */
  fun isSingleToolMode(): Boolean {
    return singleToolUse
      && toolList.size == 1
      && supportedSingleTools.contains(toolList.first().id)
  }

  override fun S(): Boolean {
    return false
  }

  /**
   * Order matters: quick options are trimmed, then an empty toolList is filled, then the single
   * tool state is applied, which reads the filled toolList.
   */
  override fun L() {
    super.L()

    if (g() != IMGLYProduct.VESDK) {
      // The quick options with the ids 2 and 3 are only kept in VESDK.
      val list = quickOptionsList
      // Matching items are overwritten with n() instead of removed, so the list keeps its size and
      // the other items keep their positions.
      for (i in 0 until list.size) {
        val item = list[i]
        if (item.s() == 3
          || item.s() == 2
        ) {
          list[i] = SeparatorOption()
        }
      }
    }

    // Only an empty list is filled; a list the caller set is left untouched, and no feature check
    // is applied to its entries.
    if (toolList.size == 0) {
      // Trim is only added when composition was not, so a VESDK menu has at most one of the two.
      var hasVesdkComposition = false
      if (g() == IMGLYProduct.VESDK) {
        if (H(Feature.COMPOSITION)) {
          // A tool is added only when its feature is enabled and its panel class resolves; a
          // NoClassDefFoundError skips that tool alone, and the following ones are still tried.
          try {
            // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
            loadPanel("VideoCompositionToolPanel")
            toolList.add(
              ToolItem("imgly_tool_composition", R.string.vesdk_video_composition_title_name, ImageSource.create(ImageResources.compositionToolIcon))
            )
            // Set only after the add succeeded, so a missing composition panel still lets trim be
            // added.
            hasVesdkComposition = true
          } catch (e: NoClassDefFoundError) { /* Not added */ }
        }

        if (H(Feature.TRIM) && !hasVesdkComposition) {
          try {
            // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
            loadPanel("VideoTrimToolPanel")
            toolList.add(
              ToolItem("imgly_tool_trim", TrimIds.titleId, ImageSource.create(ImageResources.trimToolIcon))
            )
          } catch (e: NoClassDefFoundError) { /* Not added */ }
        }

        // Audio does not depend on composition or trim and is added alongside either.
        if (H(Feature.AUDIO)) {
          try {
            // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
            loadPanel("AudioOverlayOptionsToolPanel")
            toolList.add(
              ToolItem(
                "imgly_tool_audio_overlay_options",
                ly.img.android.pesdk.ui.audio_composition.R.string.vesdk_audio_composition_title_name,
                ImageSource.create(ImageResources.audioToolIcon)
              )
            )
          } catch (e: NoClassDefFoundError) { /* Not added */ }
        }
      }

      // From here on, tools are added for every product; the order of these blocks is the order of
      // toolList.
      if (H(Feature.TRANSFORM)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("TransformToolPanel")
          toolList.add(
            ToolItem("imgly_tool_transform", ThemeIds.fourthThemeId, ImageSource.create(ImageResources.transformToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.FILTER)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("FilterToolPanel")
          toolList.add(
            ToolItem("imgly_tool_filter", FilterIds.titleId, ImageSource.create(ImageResources.filterToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.ADJUSTMENTS)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          AdjustmentToolPanel::class.java
          toolList.add(
            ToolItem(
              "imgly_tool_adjustment",
              AdjustmentIds.titleId, ImageSource.create(ImageResources.adjustmentToolIcon)
            )
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.FOCUS)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("FocusToolPanel")
          toolList.add(
              ToolItem(
                  "imgly_tool_focus",
                  FocusIds.titleId, ImageSource.create(ImageResources.focusToolIcon)))
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.STICKER)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("StickerToolPanel")
          toolList.add(
            ToolItem("imgly_tool_sticker_selection", StringResources.stickerTitleId, ImageSource.create(ImageResources.stickerToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.TEXT)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("TextToolPanel")
          toolList.add(
            ToolItem("imgly_tool_text", TextToolConstants.textTitleId, ImageSource.create(ImageResources.textToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.TEXT_DESIGN)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("TextDesignToolPanel")
          toolList.add(
            ToolItem(
              "imgly_tool_text_design",
              ly.img.android.pesdk.ui.text_design.R.string.pesdk_textDesign_title_name,
              ImageSource.create(ImageResources.textDesignToolIcon)
            )
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.OVERLAY)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("OverlayToolPanel")
          toolList.add(
            ToolItem("imgly_tool_overlay", OverlayIds.titleId, ImageSource.create(ImageResources.overlayToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.FRAME)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("FrameOptionToolPanel")
          toolList.add(
            ToolItem("imgly_tool_frame", FrameOptionIds.frameTitleId, ImageSource.create(ImageResources.frameToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
      if (H(Feature.BRUSH)) {
        try {
          // This a trick to try to pre load the class otherwise we get and Error if the class do not exist.
          loadPanel("BrushToolPanel")
          toolList.add(
            ToolItem("imgly_tool_brush", BrushIds.titleId, ImageSource.create(ImageResources.brushToolIcon))
          )
        } catch (e: NoClassDefFoundError) { /* Not added */ }
      }
    }
    // Runs whether or not the list was just filled, so a caller-set toolList is also checked for
    // single tool mode.
    applySingleToolState()
  }

  /**
   * Resolves a tool panel class by name, so a panel that is not in the build throws the
   * NoClassDefFoundError the tool blocks catch.
   */
  private fun loadPanel(name: String) {
    try {
      Class.forName("ly.img.android.pesdk.ui.panels.$name")
    } catch (e: ClassNotFoundException) {
      throw NoClassDefFoundError(name)
    }
  }

  fun applySingleToolState() {
    val uiStateMenu = p(UiStateMenu::class)
      // In single tool mode the sole tool's id is passed, otherwise null; first() cannot fail here
      // because isSingleToolMode required exactly one entry.
      uiStateMenu.j0(if (isSingleToolMode()) toolList.first().id else null)
      if (initialToolValue != null) {
        FS.log_w("IMG.LY", "Initial tool is ignored while in single tool mode")
      }
    }
}
