/*
 * Image view with watermark layers. initViews inflates a layout holding the content image, a
 * Lottie animation view, several watermark images and a caption, then hides any watermark that has
 * no drawable. Every setter and the clear method changes one watermark and then reruns the
 * visibility helpers. As a result, each watermark image shows only while it has a drawable, and
 * the lower bar shows only while something inside it is visible.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.airbnb.lottie.LottieAnimationView;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.obfuscated.ContextServices;
import com.fullstory.FS;

public class WatermarkImageView extends RelativeLayout {
    public ImageView contentView;

    public ImageView watermarkImage;
    public ImageView overlayWatermarkImage;

    // Lower watermark bar
    public View lowerWatermarkBar;
    /**
     * Not counted for the lower bar: updateLowerBarVisibility looks only at the two lower images
     * and the text.
     */
    public ImageView upperRightWatermarkImage;
    public ImageView lowerRightWatermarkImage;
    public ImageView lowerLeftWatermarkImage;
    public TextView lowerLeftWatermarkText;

    public LottieAnimationView animationView;

    public WatermarkImageView(Context context) {
        super(context);
        initViews();
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Shows the bar when at least one of its three children is VISIBLE; INVISIBLE children count
     * as hidden, so the bar becomes GONE when none is visible.
     */
    public final void updateLowerBarVisibility() {
        if ((lowerLeftWatermarkImage.getVisibility() == VISIBLE) || (lowerRightWatermarkImage.getVisibility() == VISIBLE)
                || (lowerLeftWatermarkText.getVisibility() == VISIBLE)) {
            lowerWatermarkBar.setVisibility(VISIBLE);
        } else {
            lowerWatermarkBar.setVisibility(GONE);
        }
    }

    /**
     * Visibility follows the drawable alone: non-null gives VISIBLE, null gives GONE. The bar is
     * recomputed after every call, including calls for watermarks outside it.
     */
    public final void updateWatermarkVisibility(ImageView imageView) {
        if (imageView.getDrawable() != null) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        updateLowerBarVisibility();
    }

    public final void initViews() {
        final LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.watermark_image_view, this, true);

        animationView = findViewById(R.id.animation_view);

        contentView = findViewById(R.id.content_image_view);

        watermarkImage = findViewById(R.id.water_mark_image);

        overlayWatermarkImage = findViewById(R.id.water_mark_image_overlay);

        // Lower watermark bar.
        lowerWatermarkBar = findViewById(R.id.lower_water_mark_bar);
        upperRightWatermarkImage = findViewById(R.id.upper_right_water_mark_image);
        lowerRightWatermarkImage = findViewById(R.id.lower_right_water_mark_image);
        lowerLeftWatermarkImage = findViewById(R.id.lower_left_water_mark_image);
        lowerLeftWatermarkText = findViewById(R.id.lower_left_water_mark_text);

        // Hide watermarks that have no drawable.
        updateWatermarkVisibility(watermarkImage);
        updateWatermarkVisibility(overlayWatermarkImage);
        updateWatermarkVisibility(upperRightWatermarkImage);
        updateWatermarkVisibility(lowerRightWatermarkImage);
        // Each call above recomputes the bar, so after this last one the bar reflects the final
        // state of the lower images and the caption. The caption's visibility still comes from the
        // layout until setLowerLeftWatermarkText runs.
        updateWatermarkVisibility(lowerLeftWatermarkImage);
    }

    /**
     * Removing the drawable makes the image GONE; if the lower-left image and the caption are also
     * not visible, the bar goes GONE too.
     */
    public void clearLowerRightWatermark() {
        lowerRightWatermarkImage.setImageDrawable(null);
        updateWatermarkVisibility(lowerRightWatermarkImage);
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public ImageView getContentView() {
        return contentView;
    }

    /**
     * Setting a drawable directly on the returned view skips updateWatermarkVisibility, so its
     * visibility and the lower bar keep their previous state; the setters here handle that step.
     */
    public ImageView getLowerRightWatermarkImage() {
        return lowerRightWatermarkImage;
    }

    public ImageView getOverlayWatermarkImage() {
        return overlayWatermarkImage;
    }

    public ImageView getUpperRightWatermarkImage() {
        return upperRightWatermarkImage;
    }

    public ImageView getWatermarkImage() {
        return watermarkImage;
    }

    public void setLowerLeftWatermarkImage(Drawable drawable) {
        lowerLeftWatermarkImage.setImageDrawable(drawable);
        updateWatermarkVisibility(lowerLeftWatermarkImage);
    }

    public void setLowerLeftWatermarkImage(@DrawableRes int drawableId) {
        FS.Resources_setImageResource(lowerLeftWatermarkImage, drawableId);
        updateWatermarkVisibility(lowerLeftWatermarkImage);
    }

    /**
     * Only null hides the caption; an empty string is non-null, so it leaves the caption VISIBLE
     * but blank and keeps the lower bar shown.
     */
    public void setLowerLeftWatermarkText(String text) {
        if (text != null) {
            lowerLeftWatermarkText.setVisibility(VISIBLE);
            lowerLeftWatermarkText.setText(text);
        } else {
            lowerLeftWatermarkText.setVisibility(GONE);
        }
        updateLowerBarVisibility();
    }

    /**
     * Unlike the lower-left and upper-right slots, this one has only a resource setter; the
     * resource is applied through FS.Resources_setImageResource before the drawable check.
     */
    public void setLowerRightWatermarkImage(@DrawableRes int drawableId) {
        FS.Resources_setImageResource(lowerRightWatermarkImage, drawableId);
        updateWatermarkVisibility(lowerRightWatermarkImage);
    }

    public void setUpperRightWatermarkImage(Drawable drawable) {
        upperRightWatermarkImage.setImageDrawable(drawable);
        updateWatermarkVisibility(upperRightWatermarkImage);
    }

    public void setUpperRightWatermarkImage(@DrawableRes int drawableId) {
        FS.Resources_setImageResource(upperRightWatermarkImage, drawableId);
        updateWatermarkVisibility(upperRightWatermarkImage);
    }
}
