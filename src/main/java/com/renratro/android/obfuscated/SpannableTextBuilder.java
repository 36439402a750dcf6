package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;

/**
 * Spans are set on its own copy of the text; the TextView shows them only after into() is called.
 */
public class SpannableTextBuilder {
    public final Context context;
    public TextView textView;
    public final Spannable spannable;
    public boolean spanApplied;
    public final String text;

    public SpannableTextBuilder(Context context, TextView textView, String text) {
        // Null or empty text throws IllegalArgumentException.
        if (!TextUtils.isEmpty(text)) {
            this.textView = textView;
            this.text = text;
            this.context = context;
            this.spannable = new SpannableString(text);
            return;
        }
        throw new IllegalArgumentException("Text cannot be empty.");
    }

    public SpannableTextBuilder(Context context, TextView textView) {
        this(context, textView, textView.getText().toString());
    }

    /**
     * Rejects a start below 0 or either end past the text length. For "Hello", (0,5) passes, while
     * (-1,4) and (2,6) fail.
     */
    public final boolean isOutOfRange(int start, int end) {
        return start < 0 || end > this.text.length() || start > this.text.length();
    }

    public final void enableLinkMovement(TextView textView) {
        if (textView == null) {
            return;
        }
        if (!(textView.getMovementMethod() instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Throws when the builder was made without a TextView, as with the context-and-string
     * constructor.
     */
    public TextView into() {
        TextView textView = this.textView;
        if (textView != null) {
            textView.setText(this.spannable);
            return this.textView;
        }
        throw new IllegalArgumentException("TextView cannot be null.");
    }

    public SpannableTextBuilder(Context context, String text) {
        this(context, (TextView) null, text);
    }

    public SpannableTextBuilder setClickableSpan(int start, int end, ClickableSpanHelper.ClickListener clickListener, boolean underline) {
        if (isOutOfRange(start, end)) {
            return this;
        }
        this.spanApplied = true;
        // Text inserted at either edge is not added to the span.
        this.spannable.setSpan(new ClickableSpanHelper(clickListener, underline), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Links respond to taps only with LinkMovementMethod, which is set here unless already
        // present.
        enableLinkMovement(this.textView);
        return this;
    }

    public SpannableTextBuilder setClickableSpanByText(String subText, boolean underline, ClickableSpanHelper.ClickListener clickListener) {
        // A missing substring makes indexOf return -1, which isOutOfRange rejects, so the call
        // does nothing. Only the first match gets the span.
        int indexOf = this.text.indexOf(subText);
        return setClickableSpan(indexOf, subText.length() + indexOf, clickListener, underline);
    }

    public SpannableTextBuilder setColorSpan(int start, int end, @ColorRes int colorRes) {
        if (isOutOfRange(start, end)) {
            return this;
        }
        this.spannable.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(colorRes, this.context.getTheme())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableTextBuilder setColorSpanByText(String subText, @ColorRes int colorRes) {
        int indexOf = this.text.indexOf(subText);
        return setColorSpan(indexOf, subText.length() + indexOf, colorRes);
    }

    public SpannableTextBuilder setStyleSpan(int start, int end, int style) {
        if (isOutOfRange(start, end)) {
            return this;
        }
        this.spannable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableTextBuilder setStyleSpanByText(String subText, int style) {
        // Matching ignores case here, unlike the color and click variants; "world" in "Hello
        // World" styles 6 to 11.
        int indexOf = this.text.toLowerCase().indexOf(subText.toLowerCase());
        return setStyleSpan(indexOf, subText.length() + indexOf, style);
    }
}
