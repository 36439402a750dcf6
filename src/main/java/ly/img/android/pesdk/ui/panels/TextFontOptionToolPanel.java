/*
 * Lets the user pick a font for the selected text layer from two lists backed by different
 * UiConfigText sources: a horizontal strip and a vertical list inside a DraggableExpandView.
 * onAttached builds both adapters, preselects the current layer's font in both and copies that
 * layer's style into the static TextStyleConfig.currentStyle. A click from either list collapses
 * the expand view, marks the font in both lists, centers it in the strip, passes its identifier to
 * uiStateText and sets the resolved font on the selected text layer if there is one.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.BaseFontSource;
import com.renratro.android.obfuscated.TextStyleConfig;
import com.renratro.android.obfuscated.TextViewIds;
import com.renratro.android.obfuscated.ViewAnimatorListener;
import com.renratro.android.obfuscated.ViewIds;
import com.renratro.android.obfuscated.ViewTypeIds;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.VerticalListView;

/**
 * This is the tool-panel for select a font option
 *
 */
public class TextFontOptionToolPanel extends AbstractToolPanel
    implements DataSourceListAdapter.OnItemClickListener<BaseFontSource> {

  @Keep
  public TextFontOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    uiStateText = stateHandler.u(UiStateText.class);
    assetConfig = stateHandler.C(AssetConfig.class);
    uiConfigText = stateHandler.C(UiConfigText.class);
    layerListSettings = stateHandler.C(LayerListSettings.class);
  }

  /**
   * Assigned in onAttached and null before it, so the animators, detach and click handling rely on
   * attach having run.
   */
  public HorizontalListView horizontalList;
  public DraggableExpandView expandView;
  public VerticalListView verticalList;
  public DataSourceListAdapter horizontalAdapter;
  public DataSourceListAdapter verticalAdapter;
  public UiStateText uiStateText;
  public AssetConfig assetConfig;
  public UiConfigText uiConfigText;
  public LayerListSettings layerListSettings;


  public static final int layoutResId = ViewTypeIds.textFontOptionToolPanel;

  @Override
  public int getLayoutResource() {
    return layoutResId;
  }


  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    horizontalList = view.findViewById(ViewIds.optionList);
    expandView = view.findViewById(TextViewIds.expandView);
    verticalList = view.findViewById(TextViewIds.verticalList);

    // Null unless the currently selected layer is a TextLayerSettings.
    TextLayerSettings textLayerSettings = getTextSettings();

    BaseFontSource currentFont = null;
    verticalAdapter = new DataSourceListAdapter();
    horizontalAdapter = new DataSourceListAdapter();

    horizontalAdapter.setData(uiConfigText.r0());
    verticalAdapter.setData(uiConfigText.s0());

    if (textLayerSettings != null) {
      //noinspection ConstantConditions
      currentFont = (BaseFontSource)
          uiConfigText.r0()
              .findById(textLayerSettings.L1().getFont().getId());

      horizontalAdapter.setSelection(currentFont);
      verticalAdapter.setSelection(currentFont);
      // A static field, so the style is shared with every reader of TextStyleConfig.currentStyle.
      TextStyleConfig.currentStyle = textLayerSettings.L1().getStyle();
    }

    horizontalAdapter.setOnItemClickListener(this);
    verticalAdapter.setOnItemClickListener(this);

    horizontalAdapter.setVertical(false);
    verticalAdapter.setVertical(true);

    horizontalList.setAdapter(horizontalAdapter);
    verticalList.setAdapter(verticalAdapter);

    // Scrolls the strip so the preselected font is in view, using its index in the same source the
    // horizontal adapter shows.
    if (currentFont != null) {
      int pos = uiConfigText.r0().indexOf(currentFont);
      horizontalList.scrollToPosition(pos);
    }

  }


  @Override
  public int onBeforeDetach(@NonNull View scene, boolean forRuntimeChange) {
    // The superclass detach runs before expandView.collapse().
    int res = super.onBeforeDetach(scene, forRuntimeChange);
    expandView.collapse();
    return res;
  }

  @Override
  public void onDetached() {

  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View toolView) {
    // Fades both lists and the expand view in over 300 ms while the strip slides up by its full
    // height and the expand view by half of its height; e.g. a 100 px strip and a 300 px expand
    // view start 100 px and 150 px low. The listener receives only the two lists.
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator showCategories = ObjectAnimator.ofFloat(horizontalList, "alpha", 0f, 1f);
    ObjectAnimator showVertical = ObjectAnimator.ofFloat(verticalList, "alpha", 0f, 1f);
    ObjectAnimator slideUpCategories =
        ObjectAnimator.ofFloat(horizontalList, "translationY", horizontalList.getHeight(), 0);
    ObjectAnimator showSlider = ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f);
    ObjectAnimator slideUpSlider =
        ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0);
    animatorSet.playTogether(
        showCategories,
        showVertical,
        slideUpCategories,
        showSlider,
        slideUpSlider
    );
    animatorSet.addListener(new ViewAnimatorListener(horizontalList, verticalList));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View toolView) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades the whole tool view out and slides it down by the strip's height over 300 ms.
    ObjectAnimator alphaUI = ObjectAnimator.ofFloat(toolView, "alpha", 1.0f, 0.0f);
    ObjectAnimator
        slideDownUI = ObjectAnimator.ofFloat(
            toolView, "translationY", 0,
            horizontalList.getHeight()
        );
    animatorSet.playTogether(alphaUI, slideDownUI);
    animatorSet.addListener(new ViewAnimatorListener(toolView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public void onItemClick(BaseFontSource fontSource) {
    // Collapsing first closes the vertical list when the font was chosen from it.
    expandView.collapse();

    horizontalAdapter.setSelection(fontSource);
    verticalAdapter.setSelection(fontSource);

    horizontalList.smoothScrollToCenter(fontSource);

    // The identifier is passed on even when no text layer is selected; in that case the layer
    // update below is skipped.
    uiStateText.T(fontSource.getIdentifier());

    TextLayerSettings textLayerSettings = getTextSettings();
    if (textLayerSettings != null) {
      // The font source is resolved against the TextStyleConfig entries of AssetConfig before it
      // is set on the object returned by L1.
      textLayerSettings.L1().setFont(fontSource.resolveAsset(assetConfig.m0(TextStyleConfig.class)));
      textLayerSettings.Q1();
    }
  }

  public final TextLayerSettings getTextSettings() {
    // Null when the selected layer is not a text layer, including when there is none.
    final AbsLayerSettings layerSettings = layerListSettings.s0();
    return layerSettings instanceof TextLayerSettings ? (TextLayerSettings) layerSettings : null;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return (Class<? extends Settings>[]) new Class[] {LayerListSettings.class};
  }

  @Override
  public int getHistoryLevel() {
    return 2;
  }
}
