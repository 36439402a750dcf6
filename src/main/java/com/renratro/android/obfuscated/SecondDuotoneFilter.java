package com.renratro.android.obfuscated;

/**
 * Placeholder duotone filter: the duotone at place 2 of the filter list, with placeholder tones
 * (light, dark).
 */
public class SecondDuotoneFilter extends DuotoneFilter {

    public SecondDuotoneFilter() {
        super("imgly_duotone_2", 0xFFFFE3B3, 0xFF3A1F5D);
    }
}
