package com.renratro.android.obfuscated;

/**
 * Placeholder duotone filter: the duotone at place 7 of the filter list, with placeholder tones
 * (light, dark).
 */
public class SeventhDuotoneFilter extends DuotoneFilter {

    public SeventhDuotoneFilter() {
        super("imgly_duotone_7", 0xFFD7E8FF, 0xFF5B1A1A);
    }
}
