package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's effect tool (the filters are registered by LutRegistrar and
 * FilterRegistrar). This editor has nothing of it to register, so loading the class
 * (ClassPreloader) registers nothing.
 */
public final class EffectRegistrar {
  private EffectRegistrar() {
  }
}
