package com.renratro.android.obfuscated;

import com.renratro.android.mediabackup.vault.att.R;

public final class FocusIconResources {
   /**
    * Animator sets (root element set) that show and hide the fast-scroll handle; PivotAnimator
    * loads them as enter and exit animations.
    */
   public static final int ICON_ONE = R.animator.fast_scroll_handle_show;
   public static final int ICON_TWO = R.animator.fast_scroll_handle_hide;
}
