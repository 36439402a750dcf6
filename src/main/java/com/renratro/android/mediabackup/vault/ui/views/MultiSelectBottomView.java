/*
 * Bottom bar with share and remove buttons for a selection of media files. updateSelection stores
 * the selection and rebuilds the DeleteCallbacks used for sharing. It enables both buttons only
 * for a non-empty list. Share goes straight to DeleteCallbacks, while remove is handed to the
 * OnRemoveListener given to setup. Showing and hiding the bar slide it up and down.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;
import com.renratro.android.obfuscated.ContextServices;
import com.renratro.android.obfuscated.DeleteCallbacks;

import java.util.List;

public class MultiSelectBottomView extends LinearLayout implements View.OnClickListener
{
    /**
     * Loaded once per view and reused on every visibility change.
     */
    public final Animation slideUpAnimation;
    public final Animation slideDownAnimation;

    public interface OnRemoveListener
    {
        void onRemove(List<MediaFile> mediaFileList);
    }

    public CustomFontTextView shareButton;
    public CustomFontTextView removeButton;
    public OnRemoveListener listener;
    /**
     * Null until updateSelection runs, so a share tap requires an earlier updateSelection call.
     */
    public DeleteCallbacks mediaActions;
    public List<MediaFile> selectedFiles;
    /**
     * Read when updateSelection builds the DeleteCallbacks, so setScreen must come before
     * updateSelection for the screen to take effect.
     */
    public UIEventScreen screen;
    /**
     * Set on a share tap and cleared only when a caller passes false to setShareActive.
     */
    public boolean shareActive;

    public MultiSelectBottomView(Context context)
    {
        this(context, null);
    }

    public MultiSelectBottomView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MultiSelectBottomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) ContextServices.getSystemService(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_throwback_bottom, this, true);

        shareButton = findViewById(R.id.view_throwback_bottom_share);
        removeButton = findViewById(R.id.view_throwback_bottom_remove);

        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        shareButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    public void setup(@NonNull OnRemoveListener listener)
    {
        this.listener = listener;
    }

    public void updateSelection(@NonNull Activity activity, @Nullable List<MediaFile> selectedFiles)
    {
        this.selectedFiles = selectedFiles;
        // A new DeleteCallbacks is made on every call and captures the screen as it is at that
        // moment.
        mediaActions = new DeleteCallbacks(activity, true, screen, null);

        // A null or empty selection disables both buttons.
        boolean enableButtons = this.selectedFiles != null && !this.selectedFiles.isEmpty();
        shareButton.setEnabled(enableButtons);
        removeButton.setEnabled(enableButtons);
    }

    public void setShareActive(boolean active)
    {
        shareActive = active;
    }

    public boolean getShareActive()
    {
        return shareActive;
    }

    @Override
    public void onClick(View v)
    {
        if (v == shareButton) {
            shareActive = true;
            mediaActions.share(selectedFiles);
        } else if (v == removeButton && listener != null) {
            listener.onRemove(selectedFiles);
        }
    }

    public void setRemoveText(@StringRes int id)
    {
        removeButton.setText(id);
    }

    public void setScreen(UIEventScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void setVisibility(int visibility)
    {
        // The slide animations run only when the visibility actually changes, and INVISIBLE and
        // GONE both slide down. The animation starts before the new visibility is applied.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                startAnimation(slideUpAnimation);
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                startAnimation(slideDownAnimation);
            }
        }

        super.setVisibility(visibility);
    }
}
