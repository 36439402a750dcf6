/*
 * Callback contract for four lifecycle events: start, stop, pause and resume.
 */
package com.renratro.android.obfuscated;

public interface LifecycleListener {
  void start();

  void stop();

  void pause();
  
  void resume();
}
