package com.renratro.android.obfuscated;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator with short durations, so grid changes settle quickly. */
public class FastItemAnimator extends DefaultItemAnimator {
    private static final long DURATION_MS = 120L;

    public FastItemAnimator() {
        setAddDuration(DURATION_MS);
        setRemoveDuration(DURATION_MS);
        setMoveDuration(DURATION_MS);
        setChangeDuration(DURATION_MS);
    }
}
