/*
 * Holds one int resource id as a constant set in a static initializer.
 */
package com.renratro.android.obfuscated;

public final class IconResId {

  public static final int iconId;

  static {
    iconId = 2131231271;
  }

}
