/*
 * Holds typed references to the views of the activity_optimize_category layout, so callers look
 * each view up only once. inflate builds the view tree from that layout, attaches it to the parent
 * if asked, and then hands it to bind. bind casts the root to RelativeLayout and finds each
 * required child by ID. It wraps the nested header view with ToolbarBinding.bind. If any child is
 * absent, bind throws NullPointerException naming the first missing resource.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton;

public final class OptimizeCategoryBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;
    /**
     * Same object as rootView, because bind passes the root view for both parameters.
     */
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final FrameLayout blurryImagesFrame;
    @NonNull
    public final LinearLayout bottomToolbar;
    @NonNull
    public final View bottomToolbarDivider;
    @NonNull
    public final CustomFontButton deletePhotosButton;
    @NonNull
    public final CustomFontButton keepPhotosButton;
    @NonNull
    public final ToolbarBinding mainHeader;

    public OptimizeCategoryBinding(@NonNull RelativeLayout relativeLayout, @NonNull RelativeLayout relativeLayout2, @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout, @NonNull View view, @NonNull CustomFontButton customFontButton, @NonNull CustomFontButton customFontButton2, @NonNull ToolbarBinding toolbarBinding) {
        this.rootView = relativeLayout;
        this.rootLayout = relativeLayout2;
        this.blurryImagesFrame = frameLayout;
        this.bottomToolbar = linearLayout;
        this.bottomToolbarDivider = view;
        this.deletePhotosButton = customFontButton;
        this.keepPhotosButton = customFontButton2;
        this.mainHeader = toolbarBinding;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static OptimizeCategoryBinding bind(@NonNull View view) {
        // This cast assumes the layout root is a RelativeLayout; any other root throws
        // ClassCastException before any lookup runs.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // i tracks the ID currently being looked up, so the exception at the end names the view
        // that failed. For example, a missing keep_photos_button leaves i at
        // R.id.keep_photos_button.
        int i = R.id.blurry_images_frame;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.blurry_images_frame);
        if (frameLayout != null) {
            i = R.id.bottom_toolbar;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.bottom_toolbar);
            if (linearLayout != null) {
                i = R.id.bottom_toolbar_divider;
                View findViewById = ViewBindings.findChildViewById(view, R.id.bottom_toolbar_divider);
                if (findViewById != null) {
                    i = R.id.delete_photos_button;
                    CustomFontButton customFontButton = (CustomFontButton) ViewBindings.findChildViewById(view, R.id.delete_photos_button);
                    if (customFontButton != null) {
                        i = R.id.keep_photos_button;
                        CustomFontButton customFontButton2 = (CustomFontButton) ViewBindings.findChildViewById(view, R.id.keep_photos_button);
                        if (customFontButton2 != null) {
                            i = R.id.main_header;
                            // The header is a nested layout; its root is found here and then
                            // wrapped by ToolbarBinding.bind.
                            View findViewById2 = ViewBindings.findChildViewById(view, R.id.main_header);
                            if (findViewById2 != null) {
                                return new OptimizeCategoryBinding(relativeLayout, relativeLayout, frameLayout, linearLayout, findViewById, customFontButton, customFontButton2, ToolbarBinding.bind(findViewById2));
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static OptimizeCategoryBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent and does not attach.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static OptimizeCategoryBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent, and bind receives the view it expects.
        View inflate = layoutInflater.inflate(R.layout.activity_optimize_category, viewGroup, false);
        // When z is true, viewGroup must not be null, or the addView call throws
        // NullPointerException.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
