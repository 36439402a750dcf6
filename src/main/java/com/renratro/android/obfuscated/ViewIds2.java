/*
 * Holds the frame_layout_preview view id in a static field.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.att.R;

public final class ViewIds2 {

    public static final int containerId = R.id.frame_layout_preview;
}
