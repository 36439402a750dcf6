package com.renratro.android.obfuscated;

/**
 * Registrar of the editor's colour library (the colour panels are registered by the text, brush
 * and sticker registrars). This editor has nothing of it to register, so loading the class
 * (ClassPreloader) registers nothing.
 */
public final class ColorRegistrar {
  private ColorRegistrar() {
  }
}
