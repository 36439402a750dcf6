package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's background-removal model (the segmentation stand-in needs no
 * registration). This editor has nothing of it to register, so loading the class (ClassPreloader)
 * registers nothing.
 */
public final class SegmentRegistrar {
  private SegmentRegistrar() {
  }
}
