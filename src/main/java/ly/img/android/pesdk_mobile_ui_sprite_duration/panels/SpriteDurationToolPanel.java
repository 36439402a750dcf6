package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

/**
 * The duration of the selected sprite in a video ("imgly_tool_sprite_duration", a sticker option
 * of the video editor): two sliders, in seconds over the video's length, for the time the sprite
 * appears and the time it goes. The end stays at least the start. Each change is an undo step of
 * the tool; cancel puts the times back.
 */
public class SpriteDurationToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener {
  public static final int LAYOUT_RESOURCE = R.layout.imgly_panel_tool_sprite_duration;

  public final LayerListSettings layerListSettings;
  public final VideoState videoState;

  @Nullable
  public SeekSlider startSlider;
  @Nullable
  public SeekSlider endSlider;

  @Keep
  public SpriteDurationToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    videoState = stateHandler.getStateModel(VideoState.class);
  }

  @Override
  public int getLayoutResource() {
    return LAYOUT_RESOURCE;
  }

  @Nullable
  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{LayerListSettings.class};
  }

  @Override
  public void onAttached(Context context, @NonNull View panelView) {
    super.onAttached(context, panelView);
    startSlider = panelView.findViewById(R.id.imgly_sprite_duration_start);
    endSlider = panelView.findViewById(R.id.imgly_sprite_duration_end);
    float seconds = toSeconds(videoState.getDuration());
    for (SeekSlider slider : new SeekSlider[]{startSlider, endSlider}) {
      slider.m(0f, seconds);
      slider.setNeutralStartPoint(0f);
      slider.setOnSeekBarChangeListener(this);
    }
    SpriteLayerSettings sprite = getSprite();
    if (sprite != null) {
      startSlider.setValue(toSeconds(sprite.getStartTimeInNano()));
      endSlider.setValue(Math.min(toSeconds(sprite.getEndTimeInNano()), seconds));
    }
    panelView.findViewById(R.id.imgly_sprite_duration_accept).setOnClickListener(
        v -> getStateHandler().getStateModel(UiStateMenu.class).onAcceptClicked());
    panelView.findViewById(R.id.imgly_sprite_duration_cancel).setOnClickListener(
        v -> getStateHandler().getStateModel(UiStateMenu.class).onCancelClicked());
  }

  @Override
  public void onDetached() {
    if (startSlider != null) {
      startSlider.setOnSeekBarChangeListener(null);
    }
    if (endSlider != null) {
      endSlider.setOnSeekBarChangeListener(null);
    }
    startSlider = null;
    endSlider = null;
  }

  /**
   * The selected layer when it is a sprite, else null.
   */
  @Nullable
  public SpriteLayerSettings getSprite() {
    AbsLayerSettings layer = layerListSettings.s0();
    return layer instanceof SpriteLayerSettings ? (SpriteLayerSettings) layer : null;
  }

  /**
   * A slider moves: the sprite's start or end follows it.
   */
  @Override
  public void b(SeekSlider slider, float value) {
    SpriteLayerSettings sprite = getSprite();
    if (sprite == null) {
      return;
    }
    long time = TimeUnit.MICROSECONDS.toNanos(Math.round(value * 1_000_000d));
    if (slider == startSlider) {
      sprite.setStartTimeInNano(time);
      if (sprite.getEndTimeInNano() < time) {
        sprite.setEndTimeInNano(time);
        if (endSlider != null) {
          endSlider.setValue(value);
        }
      }
    } else {
      sprite.setEndTimeInNano(Math.max(time, sprite.getStartTimeInNano()));
      if (time < sprite.getStartTimeInNano()) {
        slider.setValue(toSeconds(sprite.getStartTimeInNano()));
      }
    }
  }

  /**
   * A slider was let go: the times are set and recorded as an undo step.
   */
  @Override
  public void m(SeekSlider slider, float value) {
    b(slider, value);
    saveLocalState();
  }

  private static float toSeconds(long nanoseconds) {
    return nanoseconds / 1_000_000_000f;
  }
}
