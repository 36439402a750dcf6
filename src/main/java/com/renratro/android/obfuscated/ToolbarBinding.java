/*
 * Holds the toolbar layout's views, looked up once under a root view by bind. bind finds six child
 * ids in a fixed order and fails with a NullPointerException naming the first one that is missing.
 * It then casts the results by position into the constructor's fields, and getRoot returns the
 * view that was bound.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renratro.android.mediabackup.vault.att.R;

/** Binding for the layout toolbar (an AppBarLayout holding the app_bar Toolbar). */
public final class ToolbarBinding implements ViewBinding {
    @NonNull
    public final View rootView;
    @NonNull
    public final Toolbar appBar;
    @NonNull
    public final View backButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final Button selectButton;
    @NonNull
    public final View searchButton;
    @NonNull
    public final View overflowButton;

    public ToolbarBinding(@NonNull View rootView, @NonNull Toolbar appBar, @NonNull View backButton, @NonNull TextView titleText,
                          @NonNull Button selectButton, @NonNull View searchButton, @NonNull View overflowButton) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.backButton = backButton;
        this.titleText = titleText;
        this.selectButton = selectButton;
        this.searchButton = searchButton;
        this.overflowButton = overflowButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View view) {
        // The order of the ids matches the indexes used in the constructor call below. Adding or
        // reordering an id means changing both places.
        int[] ids = {R.id.app_bar, R.id.back_button, R.id.title_text, R.id.select_button, R.id.search_button, R.id.overflow_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // getResourceName turns the numeric id into its full resource name, so the message
                // shows which view the layout lacks.
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // These casts throw ClassCastException if the layout declares these ids on views of other
        // types.
        return new ToolbarBinding(view, (Toolbar) views[0], views[1], (TextView) views[2], (Button) views[3], views[4], views[5]);
    }
}
