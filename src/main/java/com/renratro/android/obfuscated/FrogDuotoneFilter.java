/*
 * Presets DuotoneFilter with a fixed identifier string and two fixed integers.
 */
package com.renratro.android.obfuscated;

public class FrogDuotoneFilter extends DuotoneFilter {
  public FrogDuotoneFilter() {
    super("imgly_duotone_frog", -10748064, -8445015);
  }
}
