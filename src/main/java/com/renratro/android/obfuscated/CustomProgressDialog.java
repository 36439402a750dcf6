/*
 * Shows a progress dialog with its own layout: a message from a string resource, a progress bar
 * tinted with the main color, and an optional cancel button that calls a CancelListener. onCreate
 * sets the background and layout and then binds the views, so progressBar stays null until then.
 * The overridden setters store values in ProgressDialog and forward them to progressBar once it
 * exists, and bindViews copies whatever was set earlier. The window width is reset from a
 * dimension resource on each focus change.
 */
package com.renratro.android.obfuscated;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.renratro.android.mediabackup.vault.att.R;

public class CustomProgressDialog extends ProgressDialog {
    @StringRes
    public final int messageResId;
    public ProgressBar progressBar;
    public TextView cancelButton;
    /**
     * Optional; clicks made while no listener is set are ignored.
     */
    public CancelListener cancelListener;
    public final boolean showCancel;


    public CustomProgressDialog(Context context, @StringRes int messageResId, boolean showCancel) {
        super(context, 0);

        this.messageResId = messageResId;
        this.showCancel = showCancel;
    }

    public final void onCancelClicked(View v) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public final void bindViews() {
        TextView messageView = findViewById(R.id.custom_progress_dialog_message);
        messageView.setText(messageResId);

        progressBar = findViewById(R.id.custom_progress_dialog_progress_bar);
        int color = ContextCompat.getColor(getContext(), R.color.main_color);

        // Both the indeterminate and the determinate drawables get the color, so the bar matches
        // in either mode.
        progressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN));
        progressBar.getProgressDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN));

        // Values passed to setMax, setProgress or setIndeterminate before onCreate were kept only
        // by ProgressDialog, so they are read back here.
        progressBar.setIndeterminate(isIndeterminate());
        progressBar.setMax(getMax());
        progressBar.setProgress(getProgress());

        cancelButton = findViewById(R.id.custom_progress_dialog_cancel);
        // When showCancel is false the button is removed from the layout, but it still gets the
        // click handler.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.sync_dialog_background);

        setContentView(R.layout.custom_progress_dialog);

        bindViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.getWindow().getAttributes());
        // Applied on every focus change; this replaces the width and keeps the other window
        // attributes copied above.
        params.width = (int) (getContext().getResources().getDimension(R.dimen.custom_dialog_width));
        this.getWindow().setAttributes(params);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        super.setIndeterminate(indeterminate);

        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);

        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);

        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }
}
