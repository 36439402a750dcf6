package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renratro.android.obfuscated.FontHelper;

/** TextView that takes the app font for the style given by the CustomFontView attributes. */
public class CustomFontTextView extends AppCompatTextView
{
    public CustomFontTextView(Context context)
    {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // FontHelper keeps the layout's typeface when no font style is given; a view whose
        // layout sets none has the default one.
        if (getTypeface() == null) {
            setTypeface(Typeface.DEFAULT);
        }
        FontHelper.applyFontFromAttributes(this, context, attrs);
    }
}
