/*
 * Stateless final class; DEFAULT is one shared instance callers can reuse.
 */
package com.renratro.android.obfuscated;

public final class EmptyMarker {
  public static final EmptyMarker DEFAULT = new EmptyMarker();

  /**
   * Public constructor means instances other than DEFAULT can exist.
   */
  public EmptyMarker() {
  }
}
