/*
 * Looks up the views of the fragment_optimize_category layout once, so callers reach them through
 * fields instead of repeated findViewById calls. inflate builds the view and wraps it, and the
 * constructor can also wrap a view inflated elsewhere.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * Binding for the layout fragment_optimize_category: the category grid with its message area and
 * an included loading layout (id loading_layout).
 */
public final class FragmentBinding implements ViewBinding {
    @NonNull
    public final View rootView;
    /**
     * findViewById returns null for an id the layout lacks, so these message views may be null.
     */
    public final ImageView messageImage;
    public final TextView messageTitle;
    public final TextView messageBody;
    public final TextView messageButton;
    @NonNull
    public final LoadingBinding loadingLayout;

    /** Binding of the included loading layout. */
    public static final class LoadingBinding {
        public final View loadingView;

        public LoadingBinding(View loadingView) {
            this.loadingView = loadingView;
        }
    }

    public FragmentBinding(@NonNull View rootView) {
        this.rootView = rootView;
        messageImage = rootView.findViewById(R.id.message_image);
        messageTitle = rootView.findViewById(R.id.message_title);
        messageBody = rootView.findViewById(R.id.message_body);
        messageButton = rootView.findViewById(R.id.message_button);
        View loading = rootView.findViewById(R.id.loading_layout);
        // Without the included loading layout, loadingLayout still exists but holds a null
        // loadingView, so the field itself is never null.
        loadingLayout = new LoadingBinding(loading == null ? null : loading.findViewById(R.id.loading_view));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and then adding by hand returns the inflated view itself
        // rather than the parent; parent must be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.fragment_optimize_category, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new FragmentBinding(view);
    }
}
