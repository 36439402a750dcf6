/*
 * A ClickableSpan whose click forwards to a ClickListener, and whose drawing takes the superclass
 * link style and then applies an optional colour and a fixed underline setting. makeClickable
 * attaches one such span to a TextView's current text and installs LinkMovementMethod, which
 * routes taps on the span to onClick.
 */
package com.renratro.android.obfuscated;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A link span that runs a callback; optionally underlined and in a given colour.
 */
public class ClickableSpanHelper extends ClickableSpan {

    public interface ClickListener {
        void onClick();
    }

    public final ClickListener listener;
    public final boolean underline;
    /**
     * Null keeps whatever colour the superclass draw state leaves; makeClickable always supplies
     * one.
     */
    public final Integer color;

    public ClickableSpanHelper(ClickListener listener, boolean underline) {
        this(listener, underline, null);
    }

    public ClickableSpanHelper(ClickListener listener, boolean underline, Integer color) {
        this.listener = listener;
        this.underline = underline;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Runs first so that the colour and underline set below override the superclass link
        // styling.
        super.updateDrawState(ds);
        if (color != null) {
            ds.setColor(color);
        }
        ds.setUnderlineText(underline);
    }

    /**
     * Makes the first occurrence of linkText in the view's text a link; nothing happens when the
     * text does not contain it.
     */
    public static void makeClickable(TextView textView, String linkText, int color, ClickListener listener,
                                     boolean underline) {
        CharSequence text = textView.getText();
        // A plain string search on the current text: for "Read the terms" and "terms", start is 9
        // and the span covers 9 to 14.
        int start = text.toString().indexOf(linkText);
        if (start < 0) {
            return;
        }
        // The copy keeps any spans already on the text.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ClickableSpanHelper(listener, underline, color), start, start + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        // Without a movement method, taps never reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
