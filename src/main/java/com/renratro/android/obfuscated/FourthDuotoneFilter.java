package com.renratro.android.obfuscated;

/**
 * Placeholder duotone filter: the duotone at place 4 of the filter list, with placeholder tones
 * (light, dark).
 */
public class FourthDuotoneFilter extends DuotoneFilter {

    public FourthDuotoneFilter() {
        super("imgly_duotone_4", 0xFFFFC2D1, 0xFF2E2E6B);
    }
}
