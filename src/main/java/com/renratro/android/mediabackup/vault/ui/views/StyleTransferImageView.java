/*
 * Tile for one style transfer choice. Each constructor inflates a fixed layout into this view and
 * caches its image and text children. setBottomText fills the two captions. setSelected shows or
 * hides the selection by fading an overlay and a marker image, not through the view's own selected
 * state.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.WatermarkAnimator;

/**
 * Loads the style transfer item layout and exposes its content image, bottom texts
 * and the selection overlay.
 */
public class StyleTransferImageView extends RelativeLayout {
    public ImageView contentView;
    public ImageView overlayView;
    public ImageView selectImageView;

    public TextView bottomTextView;
    public TextView bottomSubTextView;

    public StyleTransferImageView(Context context) {
        super(context);
        initViews();
    }

    public StyleTransferImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StyleTransferImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.style_transfer_item_view, this, true);

        contentView = findViewById(R.id.style_transfer_item_view_content);
        overlayView = findViewById(R.id.style_transfer_item_view_overlay);
        selectImageView = findViewById(R.id.style_transfer_item_view_select_image);
        // The marker keeps its selected state permanently; whether it is seen depends only on the
        // fades in setSelected.
        selectImageView.setSelected(true);

        bottomTextView = findViewById(R.id.style_transfer_item_bottom_text);
        bottomSubTextView = findViewById(R.id.style_transfer_item_bottom_sub_text);
    }

    /**
     * The second argument goes into the sub text line, so it carries the selection number shown
     * under the main caption.
     */
    public void setBottomText(String bottomText, String selectionNumber) {
        bottomTextView.setText(bottomText);
        bottomSubTextView.setText(selectionNumber);
    }

    public ImageView getContentView() {
        return contentView;
    }

    /**
     * Both views fade with the same duration argument of 150, so the overlay and the marker appear
     * and disappear together.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            WatermarkAnimator.fadeIn(overlayView, 150);
            WatermarkAnimator.fadeIn(selectImageView, 150);
        } else {
            WatermarkAnimator.fadeOut(overlayView, 150);
            WatermarkAnimator.fadeOut(selectImageView, 150);
        }
    }
}
