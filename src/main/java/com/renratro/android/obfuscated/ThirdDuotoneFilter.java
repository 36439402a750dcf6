package com.renratro.android.obfuscated;

/**
 * Placeholder duotone filter: the duotone at place 3 of the filter list, with placeholder tones
 * (light, dark).
 */
public class ThirdDuotoneFilter extends DuotoneFilter {

    public ThirdDuotoneFilter() {
        super("imgly_duotone_3", 0xFFB8F2E6, 0xFF1B3B6F);
    }
}
