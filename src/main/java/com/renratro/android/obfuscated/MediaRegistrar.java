package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's video trim tool (its panel, VideoTrimToolPanel, is not in this build:
 * the main menu leaves the tool out). Loading the class (ClassPreloader) registers nothing.
 */
public final class MediaRegistrar {
  private MediaRegistrar() {
  }
}
