package com.renratro.android.obfuscated;

/**
 * Interface for exposing whether or not a given object can be considered "opaque" or not.
 */
public interface OpacityProvider {
  /**
   * Returns true if the object reports that it is opaque.
   */
  boolean isOpaque();
}
