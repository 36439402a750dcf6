package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's audio overlay tool (its panel, AudioOverlayOptionsToolPanel, is not
 * in this build: the main menu leaves the tool out). Loading the class (ClassPreloader) registers
 * nothing.
 */
public final class AudioRegistrar {
  private AudioRegistrar() {
  }
}
