package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's video composition tool (its panel, VideoCompositionToolPanel, is not
 * in this build: the main menu leaves the tool out). Loading the class (ClassPreloader) registers
 * nothing.
 */
public final class TransitionRegistrar {
  private TransitionRegistrar() {
  }
}
