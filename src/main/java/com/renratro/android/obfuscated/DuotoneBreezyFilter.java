/*
 * Supplies DuotoneFilter with a fixed identifier string and two fixed integer arguments.
 */
package com.renratro.android.obfuscated;

public class DuotoneBreezyFilter extends DuotoneFilter {
    public DuotoneBreezyFilter() {
        super("imgly_duotone_breezy", -9896449, -4063232);
    }
}
