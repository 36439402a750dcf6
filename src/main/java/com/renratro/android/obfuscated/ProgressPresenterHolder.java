/*
 * Owns one ProgressPresenter built from an indicator and an animation listener, and forwards
 * pause, release and progress calls to it. release stops the presenter before releasing it, and
 * each call does nothing while presenter is null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;

public class ProgressPresenterHolder {
   public ProgressPresenter presenter;

   public ProgressPresenterHolder(@NonNull Indicator indicator, @NonNull ValueController.AnimationListener listener) {
      this.presenter = new ProgressPresenter(indicator, listener);
   }

   public void release() {
      if(this.presenter != null) {
         this.presenter.stop();
         this.presenter.release();
      }

   }

   public void pause() {
      if(this.presenter != null) {
         this.presenter.stop();
      }

   }

   public void setProgress(float progress) {
      if(this.presenter != null) {
         this.presenter.setProgress(progress);
      }

   }
}
