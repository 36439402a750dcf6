/*
 * Runs the sticker picking panel: a horizontal list of categories drives either a RecyclerView of
 * stickers or a per-category CustomStickersFragment shown in a container, and a chosen sticker
 * either replaces the asset of the selected image sticker layer or adds a new layer. Clicks flow
 * through onItemClick, which branches on the item type to handleAssetItem, openImagePicker or one
 * of two category branches; gallery picks come back through onImagePicked and are applied on the
 * main thread by StickerAssetApplier. The selectionInProgress flag stops further asset clicks
 * until something clears it. onAttached must run before any click, since it finds the views,
 * builds the adapters and registers for category-list changes, which onDetached undoes.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.AssetItem;
import com.renratro.android.obfuscated.CallbackFragment;
import com.renratro.android.obfuscated.CustomStickersItem;
import com.renratro.android.obfuscated.DetachAware;
import com.renratro.android.obfuscated.ExpandAnimated;
import com.renratro.android.obfuscated.IntentUtils;
import com.renratro.android.obfuscated.LayoutResources;
import com.renratro.android.obfuscated.MetadataItem;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.StickerCategoryItem;
import com.renratro.android.obfuscated.StickerItem;
import com.renratro.android.obfuscated.StickerViewIds;
import com.renratro.android.obfuscated.StringResources;
import com.renratro.android.obfuscated.ViewAnimatorListener;
import com.renratro.android.obfuscated.ViewIds;

import java.util.List;

import ly.img.android.SourceType;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adapter.DataSourceItem;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.sticker.custom.CustomStickersFragment;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Sticker select tool with different sets of stickers.
 *
 */
public class StickerToolPanel extends AbstractToolPanel implements
        DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
        DataSourceArrayList.Callback, DetachAware, ExpandAnimated {
  public static final int layoutResId = LayoutResources.stickerToolPanel;
  /**
   * Shared by every panel instance; onAttached sets the gallery data, type and MIME extra on this
   * template, and openImagePicker launches copies of it.
   */
  public static Intent pickImageIntent = IntentUtils.createImagePickIntent(false);

  public HorizontalListView horizontalList;
  public DraggableExpandView expandView;
  public RecyclerView recyclerView;
  public FragmentContainerView customFragmentContainer;
  public DataSourceListAdapter horizontalAdapter;
  public DataSourceListAdapter recyclerAdapter;
  public UiStateSticker uiStateSticker;
  public UiConfigSticker uiConfigSticker;
  /**
   * Captured in onAttached; when non-null, a chosen sticker replaces this layer's asset instead of
   * adding a new layer.
   */
  public ImageStickerLayerSettings activeStickerSettings;
  /**
   * Set when an asset click starts; while true, AssetItem clicks are not handled by the asset
   * branch of onItemClick.
   */
  public boolean selectionInProgress = false;
  public LayerListSettings layerListSettings;
  public AssetConfig assetConfig;

  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    // The state models are fetched once here and kept for the panel's whole lifetime.
    super(stateHandler);
    assetConfig = stateHandler.C(AssetConfig.class);
    layerListSettings = stateHandler.C(LayerListSettings.class);
    uiConfigSticker = stateHandler.C(UiConfigSticker.class);
    uiStateSticker = stateHandler.u(UiStateSticker.class);
  }

  /**
   * Static setter used by the metadata dialog's lifecycle observer to clear the flag; it returns
   * the value it stored, so false in gives false out.
   */
  public static boolean setItemBusy(StickerToolPanel panel, boolean busy) {
    panel.selectionInProgress = busy;
    return busy;
  }

  @Override
  public int getLayoutResource() {
    return layoutResId;
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[] {LayerListSettings.class};
  }

  /**
   * Result callback for the gallery pick started by openImagePicker; a cancelled or failed result
   * is ignored, and a picked item whose source type is not IMAGE only shows a toast.
   */
  public final void onImagePicked(int resultCode, Intent intent) {
    if (resultCode == Activity.RESULT_OK) {
      SourceType sourceType = SourceType.detectTypeSafe(intent.getData());
      if (sourceType == SourceType.IMAGE) {
        // The picked URI becomes a temporary sticker asset, which is passed to AssetConfig and,
        // wrapped as an AssetItem, to UiConfigSticker before it is applied.
        ImageStickerAsset imageAsset = ImageStickerAsset.createTemporaryFromUri(intent.getData());
        StateHandler stateHandler = getStateHandler();
        stateHandler.p(AssetConfig.class).i0(imageAsset);
        UiConfigSticker uiConfigSticker = stateHandler.p(UiConfigSticker.class);
        uiConfigSticker.h0(AssetItem.create(imageAsset));
        // Applied through StickerAssetApplier on the main thread because applyStickerAsset may
        // call addStickerLayer, which is marked @MainThread.
        ThreadUtils.runOnMainThread(new StickerAssetApplier(this, imageAsset));
      } else {
        Toast.makeText(
            PesdkUtils.getContext(), StringResources.invalidSourceMessage, Toast.LENGTH_LONG
        ).show();
      }
    }
  }

  /**
   * Dispatches on the clicked item's type in this order: AssetItem, StickerItem,
   * StickerCategoryItem, CustomStickersItem. An AssetItem clicked while selectionInProgress is
   * true skips the first branch and only acts if it also matches a later type.
   */
  @Override
  public void onItemClick(@NonNull AbstractIdItem item) {
    if (!selectionInProgress && item instanceof AssetItem) {
      // The flag is set before handling so a second tap during a pending apply or dialog launch
      // cannot start another one.
      selectionInProgress = true;
      //noinspection ConstantConditions
      handleAssetItem((AssetItem) item);
    } else if (item instanceof StickerItem) {
      // A StickerItem opens the system image picker instead of applying an asset directly.
      openImagePicker();
    } else if (item instanceof StickerCategoryItem) {
      // A normal category shows the sticker RecyclerView and hides the custom container along with
      // every custom sticker fragment, since passing null exempts none of them.
      recyclerView.setVisibility(View.VISIBLE);
      customFragmentContainer.setVisibility(View.GONE);
      hideOtherCustomFragments(null);
      // The index handed on is the item's position in horizontalAdapter, the same index space
      // onAttached uses with the value from uiStateSticker.P.
      int index = horizontalAdapter.indexOf(item);
      uiStateSticker.Q(index);
      // Resets the scroll so the newly loaded category starts at its first sticker.
      recyclerView.scrollToPosition(0);
      recyclerAdapter.setData(((StickerCategoryItem)item).getStickerList());
      if(expandView != null) {
        // Expansion is posted so it runs on a later turn of the view's message queue, after the
        // visibility and data changes above.
        expandView.post(this::expandPanelAfterSelect);
      }
    } else if (item instanceof CustomStickersItem) {
      // Custom fragments are found per category by the tag prefix plus the item's identifier, e.g.
      // identifier "emoji" gives the tag "CUSTOM_STICKERS_FRAGMENT_TAGemoji".
      CustomStickersFragment customStickerFragment = findCustomStickersFragment(item.getIdentifier());
      recyclerView.setVisibility(View.GONE);
      customFragmentContainer.setVisibility(View.VISIBLE);
      int index = horizontalAdapter.indexOf(item);
      uiStateSticker.Q(index);
      androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
      if (customStickerFragment == null) {
        // If fragment can't be found, create and add it
        Class<? extends CustomStickersFragment> fragmentClass =
            ((CustomStickersItem) item).getFragmentClass();
        try {
          // Create the fragment to show
          customStickerFragment = fragmentClass.newInstance();
          // The panel is attached to the fragment before the add transaction is committed, so the
          // link exists by the time the transaction runs.
          customStickerFragment.attachToolPanel(this);
          if (fragmentManager != null) {
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the change possibly being lost on restore; onAttached
            // removes such leftover fragments anyway.
            fragmentManager.beginTransaction()
                .add(StickerViewIds.customStickersContainer, customStickerFragment,
                    "CUSTOM_STICKERS_FRAGMENT_TAG" + item.getIdentifier()
                )
                .commitAllowingStateLoss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (fragmentManager != null) {
        // Show the fragment
        fragmentManager.beginTransaction().show(customStickerFragment).commitAllowingStateLoss();
      }
      // Runs for both a newly created and a found fragment, so only this category's fragment stays
      // visible.
      hideOtherCustomFragments(customStickerFragment);
      if(expandView != null) {
        expandView.post(this::expandPanelAfterReset);
      }
    }
  }

  /**
   * Returns silently when the panel has no activity; otherwise the pick result is delivered to
   * onImagePicked.
   */
  public void openImagePicker() {
    ImgLyActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    // A copy is launched so this launch leaves the shared static template unchanged.
    Intent intent = new Intent(pickImageIntent);
    try {
      activity.startForResult(intent, this::onImagePicked);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(
          PesdkUtils.getContext(), StringResources.pickerNotFoundMessage, Toast.LENGTH_LONG
      ).show();
    }
  }

  /**
   * Only removals from the category list need a reaction; invalidation, additions and changes are
   * ignored here.
   */
  @Override
  public void listInvalid(List list) {

  }

  @Override
  public void listItemAdded(List list, int index) {

  }

  @Override
  public void listItemsAdded(List list, int index, int count) {

  }

  @Override
  public void beforeListItemRemoved(List list, int index) {

  }

  @Override
  public void beforeListItemsRemoved(List list, int index, int count) {

  }

  @Override
  public void listItemRemoved(List list, int index) {
    // The refresh runs 100 ms later on the list's UI thread, after this callback has returned.
    horizontalList.postDelayed(() -> refreshAfterItemRemoved(index), 100);
  }

  @Override
  public void listItemChanged(List list, int index) {

  }

  @Override
  public void listItemsRemoved(List list, int index, int count) {
    // Same deferral as listItemRemoved, carrying the start index and the number of removed items.
    horizontalList.postDelayed(() -> refreshAfterItemsRemoved(index, count), 100);
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);

    // Drop leftover custom sticker fragments and reconnect a restored metadata dialog
    removeFragmentsByTag("CUSTOM_STICKERS_FRAGMENT_TAG");
    // The metadata tag does not contain the custom stickers prefix, so the removal above leaves a
    // metadata dialog in place for this lookup.
    DialogFragment f = findMetadataFragment();
    if (f != null) {
      ((CallbackFragment) f).setCallback(this);
    }

    // Mutates the shared static intent on every attach, pointing it at the external image store
    // with an image type and a matching MIME-type extra.
    pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    pickImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*"});

    // Read once per attach; nothing else in this class assigns it.
    activeStickerSettings = getSelectedStickerSettings();

    recyclerView = view.findViewById(StickerViewIds.stickerList);
    horizontalList = view.findViewById(ViewIds.optionList);
    expandView = view.findViewById(StickerViewIds.expandView);
    customFragmentContainer = view.findViewById(StickerViewIds.customStickersContainer);

    // Add horizontal list of Stickers' categories
    DataSourceArrayList stickerLists = uiConfigSticker.m0();
    // Registered so category removals refresh the selection; onDetached removes this callback.
    stickerLists.addCallback(this);
    // Adapters are built only for views the inflated layout actually contains.
    if (horizontalList != null) {
      horizontalAdapter = new DataSourceListAdapter();
      horizontalAdapter.setData(stickerLists);
      horizontalAdapter.setOnItemClickListener(this);
      horizontalList.setAdapter(horizontalAdapter);
    }

    // Add the vertical RecyclerView of stickers
    if (recyclerView != null) {
      recyclerAdapter = new DataSourceListAdapter();
      recyclerAdapter.setOnItemClickListener(this);
      recyclerView.setAdapter(recyclerAdapter);
    }

    // Try find previously selected category
    DataSourceItem selectedItemFullLoop =
        horizontalAdapter.getItem(uiStateSticker.P());
    int currentIndex = 0;
    DataSourceItem currentSelectedItem = selectedItemFullLoop;
    CATEGORY_FINDER_LOOP:
    while (
        currentSelectedItem != null &&
            !(currentSelectedItem instanceof StickerCategoryItem) &&
            !(currentSelectedItem instanceof CustomStickersItem)
        ) {
      // Stops once every adapter position has been examined.
      if (currentIndex >= horizontalAdapter.getItemCount()) {
        break CATEGORY_FINDER_LOOP;
      }
      currentSelectedItem = horizontalAdapter.getItem(currentIndex);
      currentIndex++;
    }

    // If an item was found, make sure the UI shows it as selected
    if (currentSelectedItem != null) {
      // The simulated click goes back through onItemClick to load the category's content, and
      // setSelection marks it in the horizontal list.
      horizontalAdapter.performItemClick(currentSelectedItem);
      horizontalAdapter.setSelection(currentSelectedItem);
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View scene, boolean forRuntimeChange) {
    if (forRuntimeChange) {
      layerListSettings.B0(null);
    }
    return super.onBeforeDetach(scene, forRuntimeChange);
  }

  @Override
  public void onDetach() {
    // Fragments are told to detach from the panel before the synchronous removal of the custom
    // sticker fragments and the metadata dialog.
    releaseCustomFragments();
    removeFragmentsByTag("CUSTOM_STICKERS_FRAGMENT_TAG");
    removeFragmentsByTag("CUSTOM_METADATA_FRAGMENT_TAG");
  }

  @Override
  public void onDetached() {
    // Stops category-list changes from posting refreshes to this panel; the busy flag is cleared
    // so a pending selection does not block clicks if this instance is attached again.
    uiConfigSticker.m0().removeCallback(this);
    selectionInProgress = false;
  }

  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View toolView) {
    // Fades categories and content in together over 300 ms while the category list slides up by
    // its full height and the expand view by half of its height; e.g. a 120 px list starts 120 px
    // low and a 400 px expand view starts 200 px low. Heights are read when the animator is built,
    // so a view not yet laid out slides by 0.
    AnimatorSet animatorSet = new AnimatorSet();

    ObjectAnimator showCategories = ObjectAnimator.ofFloat(horizontalList, "alpha", 0f, 1f);
    ObjectAnimator showContent = ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f);
    ObjectAnimator slideUpCategories =
        ObjectAnimator.ofFloat(horizontalList, "translationY", horizontalList.getHeight(), 0);
    ObjectAnimator slideUpContent =
        ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0);

    animatorSet.playTogether(showCategories, showContent, slideUpCategories, slideUpContent);
    animatorSet.addListener(new ViewAnimatorListener(horizontalList, expandView));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View toolView) {
    // The whole tool view fades out and slides down by the category list's height, e.g. 120 px,
    // over 300 ms.
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator alphaUI = ObjectAnimator.ofFloat(toolView, "alpha", 1.0f, 0.0f);
    ObjectAnimator slideDownUI =
        ObjectAnimator.ofFloat(toolView, "translationY", 0, horizontalList.getHeight());
    animatorSet.playTogether(alphaUI, slideDownUI);
    animatorSet.addListener(new ViewAnimatorListener(toolView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  /**
   * Replaces the asset of the image sticker layer captured at attach time if there is one,
   * otherwise adds a new layer; either way the expand view is collapsed when present.
   */
  public void applyStickerAsset(ImageStickerAsset imageStickerAsset) {
    if (activeStickerSettings == null) {
      addStickerLayer(imageStickerAsset);
    } else {
      activeStickerSettings.k2(imageStickerAsset);
      if (ImageStickerAsset.OPTION_MODE.NO_OPTIONS == imageStickerAsset.stickerOptionMode()) {
        activeStickerSettings.I1(0);
        activeStickerSettings.G1(0);
      }
      selectionInProgress = false;
    }
    if (expandView != null) {
      expandView.collapse();
    }
  }

  /**
   * Adds a new sticker layer to the layer stack
   *
   * @param imageStickerAsset The asset to use for the sticker layer
   */
  @MainThread
  public void addStickerLayer(ImageStickerAsset imageStickerAsset) {
    final StateHandler stateHandler = getStateHandler();
    SpriteLayerSettings newStickerLayerSettings =
        stateHandler.j(ImageStickerLayerSettings.class, imageStickerAsset);

    // Which LayerListSettings call receives the new layer depends on CanvasSettings.h0; only the
    // second path also passes false to UiStateMenu.X.
    CanvasSettings canvasSettings = stateHandler.u(CanvasSettings.class);
    if (canvasSettings.h0()) {
      layerListSettings.i0(newStickerLayerSettings);
    } else {
      layerListSettings.k0(newStickerLayerSettings);

      UiStateMenu stateModel = stateHandler.u(UiStateMenu.class);
      stateModel.X(false);
    }
  }


  /**
   * Resolves the clicked item against the ImageStickerAsset entries of AssetConfig; a MetadataItem
   * first opens its dialog, and any other item is applied straight away.
   */
  public final void handleAssetItem(AssetItem assetItem) {
    //noinspection ConstantConditions
    ImageStickerAsset imgStickerAsset = assetItem.resolveAsset(
        assetConfig.m0(ImageStickerAsset.class)
    );
    if (assetItem instanceof MetadataItem) {
      Class<? extends DialogFragment> fragmentClass =
          ((MetadataItem) assetItem).getFragmentClass();

      try {
        // The dialog class must have an accessible no-argument constructor and implement
        // CallbackFragment; otherwise the exception is caught below and the busy flag is cleared.
        DialogFragment newInstance = fragmentClass.newInstance();
        ((CallbackFragment) newInstance).setCallback(this);
        uiStateSticker.R(imgStickerAsset);
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
          return;
        }
        DialogFragment fragment = newInstance;
        // This tag is the one findMetadataFragment and onDetach look for, so a recreated dialog
        // can be reconnected or removed.
        fragment.show(fragmentManager, "CUSTOM_METADATA_FRAGMENT_TAG");
        // The busy flag is cleared once the dialog's lifecycle reaches onCreate, which lets the
        // next asset click through while the dialog is open.
        fragment.getLifecycle().addObserver(
            new DefaultLifecycleObserver() {
              @Override
              public void onCreate(@NonNull LifecycleOwner owner) {
                setItemBusy(StickerToolPanel.this, false);
              }
            }
        );
      } catch (Exception e) {
        e.printStackTrace();
        selectionInProgress = false;
      }
    } else {
      applyStickerAsset(imgStickerAsset);
    }
  }


  /**
   * Calls detachToolPanel() on every CustomStickersFragment the manager holds, whatever its tag.
   */
  public final void releaseCustomFragments() {
    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }
    List<Fragment> fragmentList = supportFragmentManager.getFragments();
    for (Fragment f : fragmentList) {
      if (f instanceof CustomStickersFragment) {
        ((CustomStickersFragment) f).detachToolPanel();
      }
    }
  }

  /**
   * Hides every fragment whose tag contains the custom stickers prefix except fragmentToIgnore;
   * one transaction is created lazily, committed only if something was hidden, and commit applies
   * it asynchronously.
   */
  public final void hideOtherCustomFragments(@Nullable Fragment fragmentToIgnore) {
    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }
    List<Fragment> fragmentList = supportFragmentManager.getFragments();
    FragmentTransaction transaction = null;
    for (Fragment f : fragmentList) {
      //noinspection ConstantConditions
      if (f != fragmentToIgnore && f.getTag() != null &&
          f.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
        if (transaction == null) {
          transaction = supportFragmentManager.beginTransaction();
        }
        transaction.hide(f);
      }
    }
    if (transaction != null) {
      transaction.commit();
    }
  }

  /**
   * Removes every fragment whose tag contains the given text, so the bare prefix matches all
   * per-category tags; commitNow applies the removal before returning, so later lookups no longer
   * find those fragments.
   */
  public final void removeFragmentsByTag(String tag) {
    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return;
    }
    List<Fragment> fragmentList = supportFragmentManager.getFragments();
    FragmentTransaction transaction = null;
    for (Fragment f : fragmentList) {
      //noinspection ConstantConditions
      if (f.getTag() != null && f.getTag().contains(tag)) {
        if (transaction == null) {
          transaction = supportFragmentManager.beginTransaction();
        }
        transaction.remove(f);
      }
    }
    if (transaction != null) {
      transaction.commitNow();
    }
  }

  @Nullable
  public final DialogFragment findMetadataFragment() {
    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return null;
    }
    // Yields null when there is no fragment manager or no fragment carries the metadata tag.
    Fragment f = supportFragmentManager.findFragmentByTag("CUSTOM_METADATA_FRAGMENT_TAG");
    return f != null ? (DialogFragment) f : null;
  }

  @Nullable
  public final CustomStickersFragment findCustomStickersFragment(String categoryId) {
    androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager == null) {
      return null;
    }
    // Uses the same prefix-plus-identifier tag that onItemClick gives a newly added fragment.
    Fragment f = supportFragmentManager.findFragmentByTag(
        "CUSTOM_STICKERS_FRAGMENT_TAG" + categoryId
    );
    return f != null ? (CustomStickersFragment) f : null;
  }

  public final ImageStickerLayerSettings getSelectedStickerSettings() {
    // Null when the layer from s0 is not an ImageStickerLayerSettings, which includes the null
    // case.
    AbsLayerSettings layerSettings = layerListSettings.s0();
    return layerSettings instanceof ImageStickerLayerSettings
        ? (ImageStickerLayerSettings) layerSettings
        : null;
  }

  public final void refreshAfterItemRemoved(int index) {
    // Re-clicks the position only when the value from uiStateSticker.P equals the removed index,
    // so the item that moved into that slot is shown; e.g. removing index 2 while P gives 2 loads
    // the item now at index 2.
    if (uiStateSticker.P() == index) {
      horizontalAdapter.performItemClickAt(index);
      horizontalAdapter.setSelectionIndex(index);
    }
  }

  public final void refreshAfterItemsRemoved(int index, int count) {
    if (uiStateSticker.P() >= index &&
        uiStateSticker.P() < count) {
      horizontalAdapter.performItemClickAt(uiStateSticker.P());
      horizontalAdapter.setSelectionIndex(uiStateSticker.P());
    }
  }

  /**
   * Both expand helpers behave identically; this one is posted from the category branch of
   * onItemClick and expandPanelAfterReset from the custom fragment branch.
   */
  public final void expandPanelAfterSelect() {
    expandView.expand();
  }

  public final void expandPanelAfterReset() {
    expandView.expand();
  }
}
