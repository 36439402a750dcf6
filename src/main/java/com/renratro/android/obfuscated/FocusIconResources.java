/*
 * Holds two fixed integer icon identifiers as public constants.
 */
package com.renratro.android.obfuscated;

public final class FocusIconResources {
   public static final int ICON_ONE = 2130837507;
   public static final int ICON_TWO = 2130837508;
}
