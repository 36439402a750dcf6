package com.renratro.android.obfuscated;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The preview layer of the colour pipette (ColorPipetteState.createListener): a touch on the
 * photo moves the pipette there and asks for a new colour sample under it. The sample itself
 * comes from the rendered preview (ColorPipetteState.updatePixels).
 */
public class ColorPipetteListener extends Layer {

  @NonNull
  private final ColorPipetteState state;

  public ColorPipetteListener(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    state = stateHandler.getStateModel(ColorPipetteState.class);
  }

  @Override
  public boolean isTouchable() {
    return true;
  }

  @Override
  public boolean onTouch(@NonNull TrackedTouchEvent event) {
    MotionEvent motionEvent = event.event;
    if (motionEvent == null) {
      return false;
    }
    state.setPosition(motionEvent.getX(), motionEvent.getY());
    state.requestUpdate();
    return true;
  }
}
