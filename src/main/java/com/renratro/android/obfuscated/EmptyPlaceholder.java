/*
 * Empty final class with only a no-argument constructor.
 */
package com.renratro.android.obfuscated;

public final class EmptyPlaceholder {

  public EmptyPlaceholder() {
  }
}
