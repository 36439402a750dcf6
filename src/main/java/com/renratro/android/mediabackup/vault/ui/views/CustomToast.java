/*
 * Banner-style view that shows an icon, a close icon and a message, all read from custom_toast
 * styleable attributes set in XML. Its three child views are passed to FS.unmask right after
 * lookup. Tapping the close icon hides the whole view with GONE.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.att.R;
import com.fullstory.FS;

public class CustomToast extends RelativeLayout implements View.OnClickListener
{

    public View rootView;
    public TextView messageText;
    public ImageView toastImage;
    public ImageView closeButton;
    /**
     * Holds the styled attributes only during initView, where they are recycled; a recycled
     * TypedArray must not be read again.
     */
    public TypedArray attributes;
    public Drawable iconDrawable;
    public Drawable closeDrawable;
    public String message;

    public CustomToast(final Context context, @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public final void initView(final Context context, final AttributeSet attrs)
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, this, true);

        toastImage = rootView.findViewById(R.id.toast_image);
        closeButton = rootView.findViewById(R.id.img_toast_close);
        messageText = rootView.findViewById(R.id.tv_toast_msg);
    FS.unmask(messageText);
    FS.unmask(toastImage);
    FS.unmask(closeButton);

        // Indexes 0, 1 and 2 below are positions in the custom_toast styleable, read as the icon,
        // the close icon and the message. An attribute left unset in XML yields null, which leaves
        // that view empty.
        attributes = context.getTheme().obtainStyledAttributes(attrs, com.renratro.android.mediabackup.vault.R.styleable.custom_toast, 0, 0);
        try {
            iconDrawable = resolveDrawable(attributes, 0);
            closeDrawable = resolveDrawable(attributes, 1);
            message = attributes.getString(2);

            toastImage.setImageDrawable(iconDrawable);
            closeButton.setImageDrawable(closeDrawable);
            messageText.setText(message);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            attributes.recycle();
        }

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the close icon registers this listener. It hides the toast rather than removing it,
        // so setVisibility can show it again.
        if (v.getId() == R.id.img_toast_close) {
            setVisibility(GONE);
        }
    }

    // Routes drawable lookups through FullStory where the source is a Context or Resources.
    public static Drawable resolveDrawable(TypedArray array, int index)
    {
        if ((Object) array instanceof Context) {
            return FS.Resources_getDrawable((Context) (Object) array, index);
        }
        if ((Object) array instanceof Resources) {
            return FS.Resources_getDrawable((Resources) (Object) array, index);
        }
        // For a TypedArray the lookup is its own getDrawable, which returns null when the
        // attribute at that index is unset.
        return array.getDrawable(index);
    }
}
