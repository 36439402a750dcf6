/*
 * Builds the brush tool's bottom panel: an option list and a quick-option row whose clicks both go
 * to onItemClick, a seek slider that edits one brush value at a time, and a popup preview of the
 * brush. The mode field decides which value the slider edits. Whenever mode changes, animateSlider
 * sets up the slider's range and slides it in or out. Slider moves reach b, which writes into
 * BrushSettings, redraws the preview popup and schedules a DelayedTimer to fade it out. History
 * and layer callbacks update the enabled state of quick-option toggles. onAttached must run before
 * the update and animation methods, since it creates the views, adapters and lists they use.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.R;
import com.renratro.android.obfuscated.BrushPanelIds;
import com.renratro.android.obfuscated.DelayedTimer;
import com.renratro.android.obfuscated.ResourceIds;
import com.renratro.android.obfuscated.ResourceIdHolderAlt;
import com.renratro.android.obfuscated.ViewFadeListener;
import com.renratro.android.obfuscated.ViewsAnimationListener;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.panels.item.ColorOption;
import ly.img.android.pesdk.ui.panels.item.BitmapOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.widgets.BrushToolPreviewView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * This tool panel shows a menu where the user can select a brush option and draw on image preview.<br><br>
 * It shows different options and tools to pick a brush size, brush hardness, the brush color,
 * undo and redo of the last brush stroke and more.
 */
public class BrushToolPanel extends AbstractToolPanel implements DataSourceListAdapter.OnItemClickListener<OptionItem>,
  SeekSlider.OnSeekBarChangeListener, DelayedTimer.Callback<BrushToolPanel.TIMER> {
  /**
   * The related xml layout resource id
   */
  public static final int LAYOUT_RESOURCE = ResourceIdHolderAlt.BRUSH_PANEL_LAYOUT;
  public UiConfigBrush uiConfig;
  public EditorShowState showState;
  public BrushSettings brushSettings;
  public LayerListSettings layerSettings;
  /**
   * Kept across a detach and reattach of the same panel instance; onAttached shows the slider
   * again when it is not NONE.
   */
  public MODE mode = MODE.NONE;

  public View sliderPanel;
  public HorizontalListView optionListView;
  public SeekSlider seekSlider;
  public BrushToolPreviewView previewView;
  public DataSourceListAdapter optionAdapter;
  /**
   * Filled from uiConfig.p0() in onAttached, and only when the option list view exists;
   * updateColorOptions and the reselect loop iterate it.
   */
  public ArrayList<BitmapOption> options;
  /**
   * Keyed by the single TIMER value; onTimerFinished is its callback and hides the size and
   * hardness preview popup.
   */
  public DelayedTimer<BrushToolPanel.TIMER> previewTimer;

  public RecyclerView quickOptionView;
  public DataSourceListAdapter quickOptionAdapter;
  /**
   * Stays null when the layout has no quick-option view; updateLayerToggle and updateOptionStates
   * then do nothing.
   */
  public ArrayList<OptionItem> quickOptions;

  /**
   * Constructor of AbstractToolPanel from
   * {@link AbstractToolPanel#AbstractToolPanel(StateHandler)}. <br><br>
   * This constructor loads the brush related settings and states and
   * sets the brush color to the default color if no brush color is set.
   *
   * @param stateHandler the state handler of the system
   */
  @Keep
  public BrushToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.C(UiConfigBrush.class);
    showState = stateHandler.u(EditorShowState.class);
    layerSettings = getStateHandler().C(LayerListSettings.class);
    brushSettings = stateHandler.C(BrushSettings.class);
    if (!brushSettings.I0()) {
      brushSettings.J0(uiConfig.j0());
    }
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @Override
  public void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);
    view.findViewById(R.id.imgly_panel_accept).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onAcceptClicked());
    view.findViewById(R.id.imgly_panel_cancel).setOnClickListener(b -> getStateHandler().u(UiStateMenu.class).onCancelClicked());

    // Set back to false in onBeforeDetach, so the flag is on only while the panel is attached.
    brushSettings.A0(true);

    seekSlider = view.findViewById(BrushPanelIds.SEEK_SLIDER);
    optionListView = view.findViewById(ResourceIds.OPTION_LIST_VIEW);
    sliderPanel = view.findViewById(BrushPanelIds.SLIDER_PANEL);
    quickOptionView = view.findViewById(BrushPanelIds.QUICK_OPTION_VIEW);
    previewView = view.findViewById(BrushPanelIds.PREVIEW_VIEW);

    previewTimer = new DelayedTimer<>(TIMER.BRUSH_PREVIEW_POPUP).setCallback(this);


    if (sliderPanel != null) {
      sliderPanel.setVisibility(View.GONE);
    }

    if (seekSlider != null) {
      seekSlider.setAlpha(0);
      seekSlider.setMin(0);
      seekSlider.setMax(100);
      // Starts hidden with a 0 to 100 range; animateSlider later replaces min, max, steps and
      // value for the chosen mode.
      seekSlider.setValue(100);
      seekSlider.setOnSeekBarChangeListener(this);
      // Deferred with post so the slider height used as the offscreen offset is read later, not
      // during attach, when the view may not be measured yet.
      seekSlider.post(this::hideSliderOffscreen);
    }

    quickOptionView = (HorizontalListView) view.findViewById(BrushPanelIds.QUICK_OPTION_VIEW);
    if (quickOptionView != null) {
      quickOptionAdapter = new DataSourceListAdapter();
      quickOptionAdapter.setData(quickOptions = createQuickOptionList());
      quickOptionAdapter.setOnItemClickListener(this);
      quickOptionView.setAdapter(quickOptionAdapter);
    }

    if (optionListView != null) {
      optionAdapter = new DataSourceListAdapter();
      optionAdapter.setData(options = createOptionList());
      optionAdapter.setOnItemClickListener(this);
      optionListView.setAdapter(optionAdapter);
    }

    // Runs after the option list exists, so the color swatch shows the current brush color from
    // the start.
    updateColorOptions();
    // Restores a previous attach: the slider is shown for the saved mode, and the option whose id
    // equals mode.id is selected.
    if (mode != MODE.NONE) {
      animateSlider();
      for (BitmapOption item : options) {
        if (item.s() == mode.id) {
          optionAdapter.setSelection(item);
          break;
        }
      }
    }
  }

  @Override
  public int onBeforeDetach(@NonNull View view, boolean forFinish) {
    brushSettings.A0(false);
    return super.onBeforeDetach(view, forFinish);
  }

  @Override
  public void onDetached() {
  }

  /**
   * This method updates the color options icons.
   */
  @MainThread
  public void onHistoryChanged(HistoryState historyState) {
    updateOptionStates(historyState);
  }

  public void onLayerListChanged() {
    updateLayerToggle();
  }

  public void onLayerTouchEnd(UiStateMenu stateMenu) {
    // A layer touch end goes through the same check as a tool change, so it can also save a local
    // state.
    onToolChanged(stateMenu);
  }

  public void onBrushColorChanged() {
    updateColorOptions();
  }

  public void updateColorOptions() {
    for (BitmapOption abstractOptionItem : options) {
      // 4 is the id of the brush color option
      if (abstractOptionItem.s() == 4 && abstractOptionItem instanceof ColorOption) {
        // Only option id 4 built as a ColorOption gets the swatch color. It takes
        // brushSettings.D0(), the same value ColorOptionBrushToolPanel returns from getColor.
        int color = brushSettings.D0();
        ((ColorOption) abstractOptionItem).setColor(color);
        optionAdapter.refreshItem(abstractOptionItem);
      }
    }
  }

  @MainThread
  public void updateLayerToggle() {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption optionItem = (ToggleOption) item;
          if (optionItem.s() == 6) {
            // Option id 6 is enabled when layerSettings.u0 is false for layerSettings.s0(). Every
            // ToggleOption is refreshed, whatever its id.
            optionItem.setOptionEnabled(!layerSettings.u0(layerSettings.s0()));
          }
          quickOptionAdapter.refreshItem(optionItem);
        }
      }
    }
  }

  @MainThread
  public void updateOptionStates(HistoryState historyState) {
    if (quickOptions != null) {
      for (OptionItem item : quickOptions) {
        if (item instanceof ToggleOption) {
          ToggleOption optionItem = (ToggleOption) item;
          // 2 is the redo option, 3 the undo option
          if (optionItem.s() == 2
            || optionItem.s() == 3) {
            // Each toggle is enabled by its own history check with argument 1: redo by p0(1), undo
            // by q0(1). Other toggles keep their state but are still refreshed.
            optionItem.setOptionEnabled((optionItem.s() == 2 && historyState.p0(1))
              || (optionItem.s() == 3 && historyState.q0(1)));
          }
          quickOptionAdapter.refreshItem(optionItem);
        }
      }
    }
  }

  @NonNull
  public ArrayList<BitmapOption> createOptionList() {
    return uiConfig.p0();
  }

  public ArrayList<OptionItem> createQuickOptionList() {
    return uiConfig.q0();
  }

  public final void hideSliderOffscreen() {
    seekSlider.setAlpha(0);
    // Hides the slider and moves it and the quick-option row down by the slider's height;
    // animateSlider later animates both back to translation 0.
    seekSlider.setTranslationY(seekSlider.getHeight());
    quickOptionView.setTranslationY(seekSlider.getHeight());
  }

  @Override
  public void onItemClick(@NonNull OptionItem item) {
    // Size (1) and hardness (5) act as toggles: clicking the active one calls clearMode, which
    // animates on its own, and the return skips a second animateSlider. Every other id, including
    // unknown ones, reaches animateSlider. For undo and redo that reloads the slider value from
    // the restored settings for the current mode.
    switch (item.s()) {
      case 1: // brush size
        if (mode == MODE.SIZE) {
          clearMode();
          return;
        }
        mode = MODE.SIZE;
        break;
      case 5: // brush hardness
        if (mode == MODE.HARDNESS) {
          clearMode();
          return;
        }
        mode = MODE.HARDNESS;
        break;
      // Clears the mode, calls brushSettings.h0() and saves a local state. The slider is animated
      // out twice, once by clearMode and once after the switch.
      case 6:
        clearMode();
        resetBrushSize();
        saveLocalState();
        break;
      case 4: // brush color
        openColorOption();
        // Mode is reset so the slider slides out while the color tool opens.
        mode = MODE.NONE;
        break;
      case 2: // redo
        redoLocalState();
        break;
      case 3: // undo
        undoLocalState();
        break;
      case 7:
        // Removes every stroke from brushSettings.H0(), then saves a local state so the cleared
        // brush is recorded.
        resetBrush();
        saveLocalState();
        break;
    }

    animateSlider();
  }

  public void resetBrush() {
    brushSettings.H0().removeAllStrokes();
  }

  public void resetBrushSize() {
    brushSettings.h0();
  }

  public void openColorOption() {
    getStateHandler().u(UiStateMenu.class).i0("imgly_tool_brush_color");
  }

  @Override
  public void b(SeekSlider seekSlider, float value) {
    // A slider move in NONE mode changes nothing. SIZE passes the value to M0 and HARDNESS to L0,
    // then the preview is redrawn.
    switch (mode) {
      case SIZE:
        brushSettings.M0(value);
        updateBrushPreview();
        break;
      case HARDNESS:
        brushSettings.L0(value);
        updateBrushPreview();
        break;
    }
  }

  public void updateBrushPreview() {
    Rect viewRect = showState.getImageBounds();
    // The shorter side of the image bounds, scaled by the relative zoom, is the reference length;
    // e.g. bounds 1000x800 at zoom 0.5 give 400. It is converted through the preview's relative
    // context and multiplied by brushSettings.G0() to get the drawn size.
    float size = Math.min(viewRect.width(), viewRect.height());
    size *= showState.getRelativeZoom();

    double minimalBrushSize = previewView.getRelativeContext().relativeSizeOf(size);
    float brushSize = (float) (brushSettings.G0() * minimalBrushSize);
    previewView.setSize(brushSize);
    previewView.setHardness(brushSettings.F0());
    previewView.updatePreview();

    // Fades in only when the popup is GONE, so repeated slider moves do not start the fade again.
    if (sliderPanel.getVisibility() == View.GONE) {
      sliderPanel.setVisibility(View.VISIBLE);
      sliderPanel.setAlpha(0);
      Animator fadeInPreview = ObjectAnimator.ofFloat(sliderPanel, View.ALPHA, 0, 1);

      AnimatorSet fadeAnimatorSet = new AnimatorSet();
      fadeAnimatorSet.playTogether(fadeInPreview);
      fadeAnimatorSet.addListener(new ViewFadeListener(sliderPanel));
      fadeAnimatorSet.setDuration(300);
      fadeAnimatorSet.start();
    }
    // Each slider change schedules the timer; when it fires, onTimerFinished hides the popup.
    previewTimer.startDelayed(1000);
  }

  public void hidePreviewPopup() {
    if (sliderPanel.getVisibility() == View.VISIBLE) {
      AnimatorSet fadeAnimatorSet = new AnimatorSet();
      // Starts from the current alpha, so a popup still fading in does not jump to full opacity
      // before fading out.
      Animator fadeOutPreview = ObjectAnimator.ofFloat(sliderPanel, View.ALPHA, sliderPanel.getAlpha(), 0);
      fadeAnimatorSet.playTogether(fadeOutPreview);
      fadeAnimatorSet.addListener(new ViewFadeListener(sliderPanel));
      fadeAnimatorSet.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // GONE is the state updateBrushPreview checks before fading the popup in again.
            sliderPanel.setVisibility(View.GONE);
          }
        }
      );
      fadeAnimatorSet.setDuration(300);
      fadeAnimatorSet.start();
    }
  }

  @Override
  public void m(SeekSlider seekSlider, float value) {

  }

  public void clearMode() {
    // Clearing the selection keeps the option list in step with NONE mode.
    optionAdapter.setSelection(null);
    mode = MODE.NONE;
    animateSlider();
  }

  public void animateSlider() {
    float value = 0;
    float min = 0;
    float max = 1;
    boolean isActive = true;
    int steps = 200;
    switch (mode) {
      case NONE:
        isActive = false;
        break;
      case SIZE:
        EditorShowState showState = getStateHandler().u(EditorShowState.class);
        Rect viewRect = showState.getImageBounds();
        // One pixel of the shorter image side, in relative units, is the floor for the size; e.g.
        // bounds 1000x800 give 1/800 = 0.00125, which is used when uiConfig.o0() is smaller.
        float pixelAsRel = 1f / Math.min(viewRect.width(), viewRect.height());
        min = Math.max(uiConfig.o0(), pixelAsRel);
        max = uiConfig.m0();
        value = brushSettings.G0();
        steps = 12 * 10;
        break;
      case HARDNESS:
        // Hardness is floored at 0.01 even if uiConfig.n0() is lower, and it uses 255 slider steps
        // against 120 for size.
        min = Math.max(uiConfig.n0(), 0.01f);
        max = uiConfig.l0();
        value = brushSettings.F0();
        steps = 255;
        break;
    }
    AnimatorSet animatorSet = new AnimatorSet();

    if (isActive) {
      // The percentage is read before the range changes and written back after it, so the thumb
      // does not jump when min and max change. The value animation then moves it to the settings
      // value.
      float percent = seekSlider.getPercentageProgress();
      seekSlider.setSteps(steps);
      seekSlider.setMin(min);
      seekSlider.setMax(max);
      seekSlider.setPercentageProgress(percent);
      Animator sliderInValueAnim = ObjectAnimator.ofFloat(seekSlider, "value", seekSlider.getValue(), value);
      Animator sliderInAlphaAnim = ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), 1);
      Animator sliderInTransAnim = ObjectAnimator.ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(), 0);
      // Starts from the slider's translation, not the row's own, so the quick-option row moves in
      // step with the slider.
      Animator sliderOptionsInTransAnim = ObjectAnimator.ofFloat(quickOptionView, View.TRANSLATION_Y, seekSlider.getTranslationY(), 0);
      int[] screenPos = new int[2];
      seekSlider.getLocationOnScreen(screenPos);
      // Subtracting the current translation gives the slider's resting top on screen, where it
      // ends up after sliding in. That position is passed to updateStageOverlapping, while -1 is
      // passed when the slider leaves.
      screenPos[1] -= seekSlider.getTranslationY();
      updateStageOverlapping(screenPos[1]);
      animatorSet.playTogether(sliderInValueAnim, sliderInAlphaAnim, sliderInTransAnim, sliderOptionsInTransAnim);
    } else {
      Animator sliderOutAlphaAnim = ObjectAnimator.ofFloat(seekSlider, View.ALPHA, seekSlider.getAlpha(), 0);
      Animator sliderOutTransAnim = ObjectAnimator.ofFloat(seekSlider, View.TRANSLATION_Y, seekSlider.getTranslationY(), seekSlider.getHeight());
      Animator sliderOptionsOutTransAnim = ObjectAnimator.ofFloat(quickOptionView, View.TRANSLATION_Y, seekSlider.getTranslationY(), seekSlider.getHeight());
      updateStageOverlapping(-1);
      animatorSet.playTogether(sliderOutAlphaAnim, sliderOutTransAnim, sliderOptionsOutTransAnim);
    }
    animatorSet.addListener(new ViewsAnimationListener(new View[]{seekSlider}));
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.setDuration(300);
    animatorSet.start();
  }

  /**
   * Is called when an animation wants to know how this panel is animated in.
   * The panel fades in and moves up by the height of the option list.
   * The animation is instant when the brush tool is the current tool.
   *
   * @param view the view that should animate
   */
  @Override
  @NonNull
  public Animator createShowAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    Animator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
    Animator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, optionListView.getHeight(), 0);
    animatorSet.playTogether(alpha, move);
    animatorSet.addListener(new ViewFadeListener(view));
    String editToolId = getStateHandler().u(UiStateMenu.class).V();
    boolean instantShow = "imgly_tool_brush".equals(editToolId);
    animatorSet.setDuration(instantShow ? 0 : 300);
    return animatorSet;
  }

  /**
   * Is called when an animation wants to know how this panel is animated out.
   * The panel fades out and moves down by the height of the option list.
   *
   * @param view the view that should animate
   */
  @Override
  @NonNull
  public Animator createExitAnimator(@NonNull View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    Animator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
    Animator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, optionListView.getHeight());
    animatorSet.playTogether(alpha, move);
    animatorSet.addListener(new ViewFadeListener(view));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  @Nullable
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
      BrushSettings.class
    };
  }

  public void onToolChanged(UiStateMenu stateMenu) {
    // Save the state when the brush tool or its color panel becomes the current tool
    if (stateMenu.P().a == getClass()
      || stateMenu.P().a == ColorOptionBrushToolPanel.class) {
      saveLocalState();
    }
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  public void onTimerFinished(BrushToolPanel.TIMER timer) {
    hidePreviewPopup();
  }

  /**
   * Ids must stay equal to the option ids 1 and 5 handled in onItemClick, because onAttached
   * selects the option whose id equals mode.id; NONE uses 0, which matches no option.
   */
  public enum MODE {
    NONE(0),
    SIZE(1),
    HARDNESS(5);

    final int id;

    MODE(int id) {
      this.id = id;
    }
  }

  public enum TIMER {
    BRUSH_PREVIEW_POPUP
  }
}
