package com.renratro.android.obfuscated;

/**
 * Placeholder duotone filter: the duotone at place 6 of the filter list, with placeholder tones
 * (light, dark).
 */
public class SixthDuotoneFilter extends DuotoneFilter {

    public SixthDuotoneFilter() {
        super("imgly_duotone_6", 0xFFF6F7A8, 0xFF0B5345);
    }
}
