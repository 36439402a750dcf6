/*
 * Configures the parent duotone filter with a fixed identifier and two colour values.
 */
package com.renratro.android.obfuscated;

/**
 * A sunset duotone filter.
 */
public class DuotoneSunsetFilter extends DuotoneFilter {

    public DuotoneSunsetFilter() {
        super("imgly_duotone_sunset", 0xFFF8EA46, 0xFFC400BE);
    }
}
