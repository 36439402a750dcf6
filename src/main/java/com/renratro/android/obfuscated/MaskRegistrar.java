package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's mask tool. This editor has nothing of it to register, so loading the
 * class (ClassPreloader) registers nothing.
 */
public final class MaskRegistrar {
  private MaskRegistrar() {
  }
}
