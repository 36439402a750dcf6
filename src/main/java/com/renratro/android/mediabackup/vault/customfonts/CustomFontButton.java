package com.renratro.android.mediabackup.vault.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.renratro.android.obfuscated.FontHelper;

/** Button that takes the app font for the style given by the CustomFontView attributes. */
public class CustomFontButton extends AppCompatButton
{
    public CustomFontButton(Context context)
    {
        this(context, null);
    }

    public CustomFontButton(Context context, AttributeSet attrs)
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
