/*
 * Edits the frame already placed on the image through an option list, a quick-option row and a
 * value slider. The option list comes from uiConfig.j0() and the quick-option row from
 * uiConfig.k0(). Clicks from both lists go to onItemClick, which picks an action by each item's
 * s() number. Items 3 and 4 set seekBarMode, which animateSeekSlider reads to set the slider's
 * range and value and to slide the slider and quick-option row in or out. Slider values are
 * written back to FrameSettings through setWidth and setOpacity. Most methods rely on onAttached
 * having filled the view fields and adapters, and several guard against nulls for calls made
 * before that.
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
import com.renratro.android.obfuscated.FrameResourceIds;
import com.renratro.android.obfuscated.ListViewIds;
import com.renratro.android.obfuscated.PanelViewIds;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.constants.FrameOptionsSeekBarMode;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.DataSourceArrayList;

/**
 * Lets the user modify the currently selected frame.
 * <p>
 * This panel shows its options depending on the currently selected frame.
 * This behaviour is driven by the data in the {@link FrameSettings} in the state.
 * It also shows a quick option {@link HorizontalListView}, which contains options like redo, undo and layer options.
 * <p>
 * It also has a {@link SeekSlider}, which opens by clicking on the related option
 * and updates the related values in realtime.
 */
public class FrameOptionToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem>, SeekSlider.OnSeekBarChangeListener {

  public static final int LAYOUT = FrameResourceIds.frameOptionToolPanel;

  public FrameSettings frameSettings;
  public LayerListSettings layerSettings;
  public UiConfigFrame uiConfig;

  /**
   * Lives on the panel instance, not the view, so if it is not NONE when onAttached runs, the
   * slider is shown again and the option whose s() equals seekBarMode.id is selected.
   */
  @NonNull
  public FrameOptionsSeekBarMode seekBarMode = FrameOptionsSeekBarMode.NONE;

  /**
   * The slider animation in flight; animateSeekSlider cancels it before starting another, so two
   * sets never drive the same properties at once.
   */
  public AnimatorSet runningAnimator = null;
  public SeekSlider seekSlider;

  /*
  Option list
   */
  public ArrayList<OptionItem> options;
  public DataSourceListAdapter optionAdapter;
  public HorizontalListView optionListView;

  /*
  Quick option list
   */
  public ArrayList<OptionItem> quickOptions;
  public DataSourceListAdapter quickOptionAdapter;
  public HorizontalListView quickOptionListView;

  @Keep
  public FrameOptionToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    frameSettings = getStateHandler().C(FrameSettings.class);
    uiConfig = stateHandler.u(UiConfigFrame.class);
    layerSettings = getStateHandler().C(LayerListSettings.class);
  }

  /**
   * Sends the slider value to width or opacity according to seekBarMode; in NONE mode the value is
   * dropped.
   */
  @Override
  public void b(SeekSlider seekSlider, float v) {
    switch (seekBarMode) {
      case WIDTH:
        setWidth(v);
        break;
      case OPACITY:
        setOpacity(v);
        break;
    }
  }


  /**
   * Reads optionListView's height without a null check, so it needs onAttached to have run.
   */
  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0),
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, optionListView.getHeight()));
    animatorSet.addListener(new FrameAnimationListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  public ArrayList<OptionItem> createQuickOptionList() {
    return uiConfig.k0();
  }

  /**
   * Both lists fade in, but only the option list slides up from its own height; the quick-option
   * row keeps whatever translation animateSeekSlider gave it.
   */
  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(optionListView, View.ALPHA, 0, 1),
        ObjectAnimator.ofFloat(quickOptionListView, View.ALPHA, 0, 1),
        ObjectAnimator.ofFloat(optionListView, View.TRANSLATION_Y, optionListView.getHeight(), 0));
    animatorSet.addListener(new FrameAnimationListener(optionListView, quickOptionListView));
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
   * Views are looked up first because the slider setup and both adapters below write into them.
   */
  @Override
  public void onAttached(Context context, @NonNull View v) {
    super.onAttached(context, v);
    v.findViewById(R.id.imgly_panel_accept).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onAcceptClicked());
    v.findViewById(R.id.imgly_panel_cancel).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onCancelClicked());
    seekSlider = v.findViewById(PanelViewIds.seekSlider);
    optionListView = v.findViewById(ListViewIds.optionList);
    quickOptionListView = v.findViewById(PanelViewIds.quickOptionList);

    frameSettings.A0(true);

    if ("imgly_frame_none".equals(frameSettings.D0().getId())) {
      // If this frame Asset is a none Assets, a new Frame is need to select
      // So push the frame Replacement Tool onto the menu stack.
      getStateHandler().u(UiStateMenu.class).i0("imgly_tool_frame_replacement");
    }

    // The slider starts hidden (alpha 0, pushed down by its own height), and the quick-option row
    // is pushed down by the same amount to match it.
    if (seekSlider != null) {
      seekSlider.setOnSeekBarChangeListener(this);
      seekSlider.m(-1, 1);
      seekSlider.setSteps(100);
      seekSlider.setAlpha(0);
      seekSlider.setTranslationY(seekSlider.getHeight());
      quickOptionListView.setTranslationY(seekSlider.getHeight());
    }

    // Both adapters use this panel as click listener, so options and quick options share one
    // dispatch by s() in onItemClick.
    optionAdapter = new DataSourceListAdapter();
    options = buildOptionList();
    optionAdapter.setData(options);
    optionAdapter.setOnItemClickListener(this);
    optionListView.setAdapter(optionAdapter);


    quickOptionAdapter = new DataSourceListAdapter();
    quickOptions = createQuickOptionList();
    quickOptionAdapter.setData(quickOptions);
    quickOptionAdapter.setOnItemClickListener(this);
    quickOptionListView.setAdapter(quickOptionAdapter);


    // Brings back a slider mode left over from an earlier attach; the loop stops at the first
    // option whose s() matches the mode id.
    if (seekBarMode != FrameOptionsSeekBarMode.NONE) {
      animateSeekSlider();
      for (OptionItem o : options) {
        if (o.s() == seekBarMode.id) {
          optionAdapter.setSelection(o);
          break;
        }
      }
    }
  }

  /**
   * Undoes the A0(true) call made in onAttached before handing over to the base detach.
   */
  @Override
  public int onBeforeDetach(@NonNull View view, boolean backPressed) {
    frameSettings.A0(false);
    return super.onBeforeDetach(view, backPressed);
  }

  @Override
  public void onDetached() {
  }

  /**
   * The width option (type 3) is dropped when D0().isNoneFrame() holds for the current frame. Only the first
   * match is removed.
   */
  public ArrayList<OptionItem> buildOptionList() {
    DataSourceArrayList<OptionItem> list = new DataSourceArrayList<>(uiConfig.j0());


    if (frameSettings.D0().isNoneFrame()) {
      // Type 3 is the width option.
      for (OptionItem o : list) {
        if (o.s() == 3) {
          list.remove(o);
          // Leaves the loop right after the removal, so the iterator is not advanced over a list
          // it no longer matches.
          break;
        }
      }
    }
    return list;
  }

  /**
   * Serves as the slider target in OPACITY mode; with no FrameSettings it yields positive
   * infinity.
   */
  public float getOpacityValue() {
    return frameSettings != null ? frameSettings.F0() : Float.POSITIVE_INFINITY;
  }

  public float getWidthValue() {
    return frameSettings != null ? frameSettings.G0() : Float.POSITIVE_INFINITY;
  }


  /**
   * The quick-option row is visible only while uiState.R() returns this panel, and invisible
   * otherwise so it keeps its layout space.
   */
  @MainThread
  public void onToolStackChanged(UiStateMenu uiState) {
    updateVisibility(uiState);
  }

  public void onHistoryChanged(HistoryState historyState) {
    updateUndoRedoOptions(historyState);
  }

  public void onLayerListChanged() {
    updateToggleStates();
  }

  /**
   * The slider target values are read from FrameSettings each time, so after an undo or redo the
   * slider moves to the restored value.
   */
  public void onUndoRedo() {
    animateSeekSlider();
  }

  /**
   * Quick options 1 and 2 are enabled from historyState.p0(1) and q0(1); the argument 1 matches
   * getHistoryLevel. Every ToggleOption is refreshed, changed or not, and nothing happens before
   * onAttached has built quickOptions.
   */
  public void updateUndoRedoOptions(HistoryState historyState) {
    if (quickOptions != null) {
      for (OptionItem o : quickOptions) {
        if (o instanceof ToggleOption) {
          ToggleOption t = (ToggleOption) o;
          if (t.s() == 1 || t.s() == 2) {
            t.setOptionEnabled(
                t.s() == 1 && historyState.p0(1) ||
                    t.s() == 2 && historyState.q0(1)
            );
          }
          quickOptionAdapter.refreshItem(t);
        }
      }
    }
  }

  /**
   * Each call records a local history state through saveLocalState.
   */
  @Override
  public void m(SeekSlider seekSlider, float v) {
    saveLocalState();
  }

  /**
   * Number to action: 2 calls undoLocalState, 1 calls redoLocalState, 0 calls frameSettings.h0(),
   * 3 and 4 pick the slider mode, and 5 opens the replacement tool and hides the slider. A second
   * click on 3 or 4 hides the slider, because setSeekBarMode switches a repeated mode back to
   * NONE.
   */
  @Override
  public void onItemClick(OptionItem optionItem) {
    switch (optionItem.s()) {
      case 2:
        undoLocalState();
        break;
      case 1:
        redoLocalState();
        break;
      case 0:
        frameSettings.h0();
        break;
      case 3:
        setSeekBarMode(FrameOptionsSeekBarMode.WIDTH);
        float defaultWidth = frameSettings.D0().getDefaultWidth();
        if (seekSlider != null) {
          // The slider snaps to the frame's default width only when it is positive; a default of 0
          // gives no snap point.
          seekSlider.setSnapValue(defaultWidth > 0 ? defaultWidth : null);
        }
        break;
      case 4:
        setSeekBarMode(FrameOptionsSeekBarMode.OPACITY);
        if (seekSlider != null) {
          seekSlider.setSnapValue(null);
        }
        break;
      case 5:
        openFrameReplacement();
        setSeekBarMode(FrameOptionsSeekBarMode.NONE);
        break;
    }
  }

  /**
   * Quick option 0 is enabled when layerSettings.u0(layerSettings.s0()) is false. Every
   * ToggleOption is refreshed afterwards.
   */
  @MainThread
  public void updateToggleStates() {
    if (quickOptions != null) {
      for (OptionItem o : quickOptions) {
        if (o instanceof ToggleOption) {
          ToggleOption toggleOption = (ToggleOption) o;
          if (toggleOption.s() == 0) {
            toggleOption.setOptionEnabled(!layerSettings.u0(layerSettings.s0()));
          }
          quickOptionAdapter.refreshItem(toggleOption);
        }
      }
    }
  }

  /**
   * Makes the same UiStateMenu call that onAttached makes for the none frame.
   */
  public void openFrameReplacement() {
    getStateHandler().u(UiStateMenu.class).i0("imgly_tool_frame_replacement");
  }

  public void setOpacity(float value) {
    if (frameSettings != null) {
      frameSettings.L0(value);
    }
  }

  /**
   * Toggle rule, for example: mode WIDTH and WIDTH asked again gives NONE; mode WIDTH and OPACITY
   * asked gives OPACITY. Both paths then animate the slider to the new mode.
   */
  @MainThread
  public final void setSeekBarMode(FrameOptionsSeekBarMode seekBarMode) {
    if (this.seekBarMode == seekBarMode) {
      this.seekBarMode = FrameOptionsSeekBarMode.NONE;
    } else {
      this.seekBarMode = seekBarMode;
    }
    animateSeekSlider();
  }

  /**
   * Rebuilding the list makes the width entry come back or disappear when the frame changes. The
   * adapter is null before onAttached, so then only the options field is replaced.
   */
  @Override
  @MainThread
  public void refresh() {
    super.refresh();
    options = buildOptionList();
    if (optionAdapter != null) {
      optionAdapter.setData(options);
    }
  }

  public void setWidth(float value) {
    if (frameSettings != null) {
      frameSettings.M0(value);
    }
  }

  @MainThread
  public void updateVisibility(UiStateMenu uiState) {
    if (quickOptionListView != null) {
      quickOptionListView.setVisibility(uiState.R() == this ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Works out the target value for the mode, then takes one of two paths. If the slider is already
   * showing (alpha above 0.01) and value, min or max is more than 0.1 from its target, all three
   * are animated together with the slide. Otherwise min, max and value are set at once, when the
   * mode is not NONE, and only alpha and translation animate. Switching WIDTH to OPACITY while the
   * slider is showing takes the first path; opening from hidden jumps to the range and then fades
   * in.
   */
  @MainThread
  public void animateSeekSlider() {
    if (seekSlider == null) {
      return;
    }
    final float valueTo;
    switch (seekBarMode) {
      case WIDTH:
        valueTo = getWidthValue();
        break;
      case OPACITY:
        valueTo = getOpacityValue();
        break;
      case NONE:
        valueTo = 0;
        break;
      default:
        // Any mode not handled above is rejected here.
        throw new RuntimeException("Unhandled SeekBar mode");
    }

    boolean show = seekBarMode != FrameOptionsSeekBarMode.NONE;

    // Cancelling first makes the old set's listener mark itself cancelled, so its end callback
    // does not overwrite the state set by this call.
    if (runningAnimator != null) {
      runningAnimator.cancel();
      runningAnimator = null;
    }

    AnimatorSet animatorSet = new AnimatorSet();
    if (show && seekSlider.getAlpha() > 0.01f &&
            (Math.abs(seekSlider.getValue() - valueTo) > 0.1f
            || Math.abs(seekSlider.getMin() - seekBarMode.min) > 0.1f
            || Math.abs(seekSlider.getMax() - seekBarMode.max) > 0.1f)) {
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(seekSlider, "min", seekSlider.getMin(), seekBarMode.min),
          ObjectAnimator.ofFloat(seekSlider, "max", seekSlider.getMax(), seekBarMode.max),
          ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), valueTo),
          ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), show ? 1f : 0f),
          ObjectAnimator.ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(), show ? 0 : seekSlider
              .getHeight()),
          ObjectAnimator.ofFloat(quickOptionListView, View.TRANSLATION_Y, seekSlider.getTranslationY(),
              show ? 0 : seekSlider.getHeight()));
    } else {
      if (seekBarMode != FrameOptionsSeekBarMode.NONE) {
        seekSlider.setMin(seekBarMode.min);
        seekSlider.setMax(seekBarMode.max);
        seekSlider.setValue(valueTo);
      }

      animatorSet.playTogether(
          ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), show ? 1f : 0f),
          ObjectAnimator.ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(),
              show ? 0 : seekSlider.getHeight()),
          ObjectAnimator.ofFloat(quickOptionListView, View.TRANSLATION_Y, seekSlider.getTranslationY(),
              show ? 0 : seekSlider.getHeight()));
    }

    animatorSet.addListener(new Animator.AnimatorListener() {
      // Android calls onAnimationEnd after onAnimationCancel too; this flag tells the two cases
      // apart.
      private boolean canceled = false;

      @Override
      public void onAnimationStart(Animator animation) {
        seekSlider.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (!canceled) {
          // The slider becomes INVISIBLE only if the fade reached alpha 0. The value is set again
          // because ObjectAnimator may stop just short of valueTo.
          seekSlider.setVisibility(seekSlider.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
          seekSlider.setValue(valueTo);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        canceled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });

    animatorSet.setDuration(300);
    runningAnimator = animatorSet;
    animatorSet.start();

    // The slider's screen top minus its current translation gives its top when fully shown. For
    // example, a screen y of 1800 with a translation of 120 gives 1680. A value of -1 is passed
    // when the slider is hidden.
    if (show) {
      int[] location = new int[2];
      seekSlider.getLocationOnScreen(location);
      updateStageOverlapping((int) (location[1] - seekSlider.getTranslationY()));
    } else {
      updateStageOverlapping(-1);
    }
  }
}
