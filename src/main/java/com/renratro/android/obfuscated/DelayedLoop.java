package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Calls its callback once on the main thread after a delay; starting it again before then moves
 * the call later, so a stream of starts ends in one call after the last of them (the colour
 * pipette snaps its smoothed colour to the target this way). The callback gets the loop's id.
 */
public class DelayedLoop<T> {

  public interface Callback<T> {
    void onLoop(T loopId);
  }

  @Nullable
  private final T loopId;
  @Nullable
  private Callback<T> listener;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable fire = this::fire;

  public DelayedLoop(@Nullable T loopId) {
    this.loopId = loopId;
  }

  public DelayedLoop<T> setListener(@Nullable Callback<T> listener) {
    this.listener = listener;
    return this;
  }

  /**
   * (Re)starts the wait: the callback runs delayMillis from now unless started again.
   */
  public void start(int delayMillis) {
    handler.removeCallbacks(fire);
    handler.postDelayed(fire, delayMillis);
  }

  private void fire() {
    Callback<T> callback = listener;
    if (callback != null) {
      callback.onLoop(loopId);
    }
  }
}
