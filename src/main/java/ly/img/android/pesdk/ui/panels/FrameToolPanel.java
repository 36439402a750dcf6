/*
 * Lists the frames from uiConfig.h0() through a filtered list, keeping only frames whose asset
 * passes at least one aspect or crop check against the current crop config in transformState.
 * onAttached reads the crop config, sets the source and filter, marks the current frame as
 * selected and records in frameSelected whether a frame other than "imgly_frame_none" was present.
 * An aspect change refreshes transformState and reapplies the filter. A click passes the chosen
 * asset to frameSettings.J0, and also to M0 with the asset's scale when no frame was present at
 * attach.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.FrameAnimationListener;
import com.renratro.android.obfuscated.FrameAsset;
import com.renratro.android.obfuscated.FrameItem;
import com.renratro.android.obfuscated.FrameResourceIds;
import com.renratro.android.obfuscated.FreeCropConfig;
import com.renratro.android.obfuscated.ListViewIds;
import com.renratro.android.obfuscated.OperationChain;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;

/**
 * Lets the user select a frame.
 * When pushed it shows a {@link HorizontalListView} with the available {@link FrameItem}s
 * which fit the current transformation.
 */
public class FrameToolPanel extends AbstractToolPanel implements
    DataSourceListAdapter.OnItemClickListener<FrameItem> {

  public static final int LAYOUT = FrameResourceIds.frameToolPanel;
  @Nullable
  public HorizontalListView optionListView;

  public FrameSettings frameSettings;
  public AssetConfig assetConfig;
  /**
   * Read by the filter predicates each time they run, so it must be assigned before setFilter is
   * called.
   */
  public FreeCropConfig transformState;
  /**
   * Set once per attach and not changed by clicks. If the panel opened on the none frame, every
   * click in that session applies the asset's scale through M0.
   */
  public boolean frameSelected = false;
  public OperationChain<FrameAsset> frameAssets;
  public UiConfigFrame uiConfig;
  public FilteredDataSourceIdItemList<FrameItem> frameList = new FilteredDataSourceIdItemList<>();

  @Keep
  public FrameToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = stateHandler.C(FrameSettings.class);
    assetConfig = stateHandler.C(AssetConfig.class);
    frameAssets = assetConfig.m0(FrameAsset.class);
    uiConfig = stateHandler.u(UiConfigFrame.class);
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Falls back to a zero offset when optionListView is null, such as before onAttached or when
    // the layout lacks the list.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0),
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, optionListView != null ? optionListView.getHeight() : 0)
    );
    animatorSet.addListener(new FrameAnimationListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1),
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, optionListView != null ? optionListView.getHeight() : 0, 0)
    );
    animatorSet.addListener(new FrameAnimationListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public int getHistoryLevel() {
    return 1;
  }

  @Nullable
  @Override
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[] {FrameSettings.class, LayerListSettings.class};
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT;
  }

  /**
   * Any one of the four asset checks is enough. For example, a frame that fails the crop check but
   * is unrestricted stays listed.
   */
  public final boolean isSelectableFrame(final FrameItem frameItem) {
    FrameAsset frameAsset = frameItem.getAssetFor(frameAssets);
    return frameAsset.isAnyAspect()
        || frameAsset.isAnyRatio()
        || frameAsset.isCompatibleWith(transformState)
        || frameAsset.isUnrestricted();
  }

  public final boolean isAvailableFrame(final FrameItem frameItem) {
    FrameAsset frameAsset = frameItem.getAssetFor(frameAssets);
    return frameAsset.isAnyAspect()
        || frameAsset.isAnyRatio()
        || frameAsset.isCompatibleWith(transformState)
        || frameAsset.isUnrestricted();
  }

  @MainThread
  public void onAspectChanged(TransformSettings transformSettings) {
    applyTransformSettings(transformSettings);
  }

  /**
   * transformState is replaced before the filter is set, so the filter runs against the new crop
   * config.
   */
  public void applyTransformSettings(TransformSettings transformSettings) {
    transformState = transformSettings.getCropConfig();
    frameList.setFilter(this::isSelectableFrame);
  }

  @Override
  public void onItemClick(FrameItem frameItem) {
    // Looks the asset up again through assetConfig.m0 rather than the frameAssets field.
    FrameAsset frameAsset = frameItem.getAssetFor(assetConfig.m0(FrameAsset.class));
    frameSettings.J0(frameAsset);
    if (!frameSelected) {
      frameSettings.M0(frameAsset.getScale());
    }
  }

  @Override
  public void onAttached(Context context, @NonNull View v) {
    super.onAttached(context, v);
    v.findViewById(R.id.imgly_panel_accept).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onAcceptClicked());
    v.findViewById(R.id.imgly_panel_cancel).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onCancelClicked());
    optionListView = v.findViewById(ListViewIds.optionList);
    // The crop config is read before setFilter so that the first filtering pass uses the current
    // crop.
    transformState = getStateHandler().u(TransformSettings.class).getCropConfig();

    frameList.setSource(uiConfig.h0());
    frameList.setFilter(this::isAvailableFrame);

    DataSourceListAdapter optionAdapter = new DataSourceListAdapter();

    optionAdapter.setData(frameList);
    // The selection is found by the id from frameSettings.D0(), so it follows whatever frame was
    // set before the panel opened.
    optionAdapter.setSelection(frameList.findById(frameSettings.D0().getId()));
    optionAdapter.setOnItemClickListener(this);
    if (optionListView != null) {
      optionListView.setAdapter(optionAdapter);
    }

    String frameId = frameSettings.D0().getId();
    // Computed after the adapter is set up, from the same id used for the selection.
    frameSelected = !"imgly_frame_none".equals(frameId);
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean backPressed) {
    return super.onBeforeDetach(view, backPressed);
  }

  /**
   * Calls A0(false) only when the frame id at detach is "imgly_frame_none".
   */
  @Override
  public void onDetach() {
    String frameId = frameSettings.D0().getId();
    if ("imgly_frame_none".equals(frameId)) {
      frameSettings.A0(false);
    }
  }

  @Override
  public void onDetached() {
  }
}
