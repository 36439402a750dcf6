package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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

    public SpannableTextBuilder(Context context, TextView textView, String str) {
        // Null or empty text throws IllegalArgumentException.
        if (!TextUtils.isEmpty(str)) {
            this.textView = textView;
            this.text = str;
            this.context = context;
            this.spannable = new SpannableString(str);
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
    public final boolean isOutOfRange(int i, int i2) {
        return i < 0 || i2 > this.text.length() || i > this.text.length();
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

    public SpannableTextBuilder(Context context, String str) {
        this(context, (TextView) null, str);
    }

    public SpannableTextBuilder setClickableSpan(int i, int i2, ClickableSpanHelper.ClickListener clickListener, boolean z) {
        if (isOutOfRange(i, i2)) {
            return this;
        }
        this.spanApplied = true;
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not added to
        // the span.
        this.spannable.setSpan(new ClickableSpanHelper(clickListener, z), i, i2, 33);
        // Links respond to taps only with LinkMovementMethod, which is set here unless already
        // present.
        enableLinkMovement(this.textView);
        return this;
    }

    public SpannableTextBuilder setClickableSpanByText(String str, boolean z, ClickableSpanHelper.ClickListener clickListener) {
        // A missing substring makes indexOf return -1, which isOutOfRange rejects, so the call
        // does nothing. Only the first match gets the span.
        int indexOf = this.text.indexOf(str);
        return setClickableSpan(indexOf, str.length() + indexOf, clickListener, z);
    }

    public SpannableTextBuilder setColorSpan(int i, int i2, @ColorRes int i3) {
        if (isOutOfRange(i, i2)) {
            return this;
        }
        this.spannable.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(i3, this.context.getTheme())), i, i2, 33);
        return this;
    }

    public SpannableTextBuilder setColorSpanByText(String str, @ColorRes int i) {
        int indexOf = this.text.indexOf(str);
        return setColorSpan(indexOf, str.length() + indexOf, i);
    }

    public SpannableTextBuilder setStyleSpan(int i, int i2, int i3) {
        if (isOutOfRange(i, i2)) {
            return this;
        }
        this.spannable.setSpan(new StyleSpan(i3), i, i2, 33);
        return this;
    }

    public SpannableTextBuilder setStyleSpanByText(String str, int i) {
        // Matching ignores case here, unlike the color and click variants; "world" in "Hello
        // World" styles 6 to 11.
        int indexOf = this.text.toLowerCase().indexOf(str.toLowerCase());
        return setStyleSpan(indexOf, str.length() + indexOf, i);
    }
}
