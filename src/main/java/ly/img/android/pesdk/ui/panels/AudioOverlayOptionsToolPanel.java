/*
 * Binds one slider to the audio level of AudioOverlaySettings, taken once in the constructor.
 * onAttached sets up the slider from the stored level and wires accept and cancel to UiStateMenu;
 * onDetached unhooks it again. While the slider is attached, each move writes the level and each
 * release also saves a history step.
 */
package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The audio overlay tool of the video editor ("imgly_tool_audio_overlay_options"): a slider from
 * -1 (only the video's own sound) over 0 (both) to 1 (only the overlay) for
 * AudioOverlaySettings.audioLevel. Letting go of the slider is an undo step of the tool; cancel
 * puts the level back.
 */
public class AudioOverlayOptionsToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener {
  public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_audio_overlay_options;

  public final AudioOverlaySettings audioOverlaySettings;

  @Nullable
  public SeekSlider levelSlider;

  @Keep
  public AudioOverlayOptionsToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    audioOverlaySettings = stateHandler.getStateModel(AudioOverlaySettings.class);
  }

  @Override
  public Feature feature() {
    return Feature.AUDIO;
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @Nullable
  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Class<? extends Settings>[] getHistorySettings() {
    // AudioOverlaySettings is the only settings class named for this tool's history.
    return new Class[]{AudioOverlaySettings.class};
  }

  @Override
  public void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    levelSlider = panelView.findViewById(R.id.imgly_audio_level);
    levelSlider.m(-1f, 1f);
    // Over the range of 2 (-1 to 1), 200 steps give a step size of 0.01.
    levelSlider.setSteps(200);
    levelSlider.setNeutralStartPoint(0f);
    levelSlider.setSnapValue(0f);
    // The stored level is shown before the listener is attached, so no callback from this call can
    // reach the settings.
    levelSlider.setValue(audioOverlaySettings.getAudioLevel());
    levelSlider.setOnSeekBarChangeListener(this);
    panelView.findViewById(R.id.imgly_audio_overlay_accept).setOnClickListener(
        v -> getStateHandler().getStateModel(UiStateMenu.class).onAcceptClicked());
    panelView.findViewById(R.id.imgly_audio_overlay_cancel).setOnClickListener(
        v -> getStateHandler().getStateModel(UiStateMenu.class).onCancelClicked());
  }

  @Override
  public void onDetached() {
    if (levelSlider != null) {
      // A slider going away must not write into the settings any more.
      levelSlider.setOnSeekBarChangeListener(null);
    }
    levelSlider = null;
  }

  @Override
  public void b(SeekSlider slider, float value) {
    // A move updates the level live but records no step.
    audioOverlaySettings.setAudioLevel(value);
  }

  @Override
  public void m(SeekSlider slider, float value) {
    // The final value is written before saveLocalState, so the recorded step holds where the
    // slider was let go.
    audioOverlaySettings.setAudioLevel(value);
    saveLocalState();
  }
}
