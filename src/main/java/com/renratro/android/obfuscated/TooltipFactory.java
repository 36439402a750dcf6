/*
 * Builds tooltips anchored above a view, all with the same settings: closed by a touch anywhere
 * with a 0 delay argument, with arrow and overlay, the FontHelper typeface, no fit-to-screen, and
 * the default tooltip style. The two builders differ only in taking a Spannable or a plain String
 * as the text.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.view.View;

import androidx.annotation.NonNull;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.tooltip.Tooltip;

public class TooltipFactory {

  public static boolean containsInset(@NonNull Rect rect1, @NonNull Rect rect2, int inset) {
    // Shrinks rect2 by inset on every side and checks that rect1 contains the result. For rect1
    // (0,0,100,100), rect2 (-3,10,90,90) and inset 5, the tested box is (2,15,85,85), so the
    // result is true. A negative inset enlarges rect2 instead.
    return rect1.contains(rect2.left + inset, rect2.top + inset, rect2.right - inset, rect2.bottom - inset);
  }

  public static Tooltip.TooltipHandle createSpannableTooltip(@NonNull View view, @NonNull Spannable spannableText, int animation, @NonNull Context context) {
    Tooltip.Builder tooltip = new Tooltip.Builder(animation);
    tooltip.text(spannableText);
    tooltip.anchor(view, Tooltip.Gravity.TOP);
    tooltip.closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE, 0L);
    tooltip.withArrow(true);
    tooltip.withOverlay(true);
    tooltip.typeface(FontHelper.getTypeface(context));
    tooltip.fitToScreen(false);
    tooltip.withStyleId(R.style.ToolTipLayoutDefaultStyle);
    return Tooltip.make(context, tooltip.build());
  }

  public static Tooltip.TooltipHandle createTextTooltip(@NonNull View view, @NonNull String spannableText, int animation, @NonNull Context context) {
    Tooltip.Builder tooltip = new Tooltip.Builder(animation);
    tooltip.text(spannableText);
    tooltip.anchor(view, Tooltip.Gravity.TOP);
    tooltip.closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE, 0L);
    tooltip.withArrow(true);
    tooltip.withOverlay(true);
    tooltip.typeface(FontHelper.getTypeface(context));
    tooltip.fitToScreen(false);
    tooltip.withStyleId(R.style.ToolTipLayoutDefaultStyle);
    return Tooltip.make(context, tooltip.build());
  }
}
