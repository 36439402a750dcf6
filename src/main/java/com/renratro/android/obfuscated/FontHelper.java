/*
 * Picks a bundled font for a TextView from a style code. applyFontFromAttributes reads the code
 * from the CustomFontView attributes, or from the view's current typeface style when the attribute
 * is 0. It then hands the code to getTypefaceForStyle, which maps bold and three resource-defined
 * codes to matching fonts and every other code to the default font. getTypeface returns that
 * default font directly.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.R;

public class FontHelper
{
    public static void applyFontFromAttributes(TextView compoundView, Context context, AttributeSet attrs)
    {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
        // Index 0 is the first attribute of CustomFontView; the default 0 is returned when the
        // layout does not set it.
        int fontOestylePercode = typedArray.getInt(0, 0);
        // If no style provided then use whatever is set in the layout xml
        if (fontOestylePercode == 0 && compoundView.getTypeface() != null)
        {
            fontOestylePercode = compoundView.getTypeface().getStyle();
        }
        Typeface typeface = getTypefaceForStyle(context, fontOestylePercode);
        // A null result leaves the view's existing typeface in place.
        if (typeface != null)
        {
            compoundView.setTypeface(typeface);
        }
        // Recycled only after the value has been used, because the TypedArray must not be read
        // once recycled.
        typedArray.recycle();
    }

    public static Typeface getTypefaceForStyle(Context context, int fontOestylePercode)
    {
        Resources res = context.getResources();
        // Typeface.BOLD is tested before the resource codes, so if one of those codes equals BOLD
        // the bold font wins. A code matching none of the four gets the default font.
        if (fontOestylePercode == Typeface.BOLD)
        {
            return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font_bold, context);
        }
        else if (fontOestylePercode == res.getInteger(com.renratro.android.mediabackup.vault.att.R.integer.font_style_light))
        {
            return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font_light, context);
        }
        else if (fontOestylePercode == res.getInteger(com.renratro.android.mediabackup.vault.att.R.integer.font_style_medium))
        {
            return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font_medium, context);
        }
        else if (fontOestylePercode == res.getInteger(com.renratro.android.mediabackup.vault.att.R.integer.font_style_condensed_normal))
        {
            return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font_condensed_normal, context);
        }
        else
        {
            return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font, context);
        }
    }

    public static Typeface getTypeface(Context context) {
        return FontCache.loadFont(com.renratro.android.mediabackup.vault.att.R.font.default_font, context);
    }

}
