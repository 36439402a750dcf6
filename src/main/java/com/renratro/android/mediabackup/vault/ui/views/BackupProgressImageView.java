/*
 * Builds its three children in code: thumbnail cell, a progress bar that takes the leftover width,
 * and a cancel button. Callers fill the cell through getContainer, drive the bar with setProgress
 * and attach the cancel action.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * Row of the backup progress list: the file's thumbnail cell, its upload progress and a button
 * that cancels its upload.
 */
public class BackupProgressImageView extends LinearLayout
{
    private final WatermarkImageView container;
    private final ProgressBar progressBar;
    private final ImageButton cancelButton;

    public BackupProgressImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        container = new WatermarkImageView(context);
        // The horizontal style gives a determinate bar rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 lets a percentage be passed straight through.
        progressBar.setMax(100);
        cancelButton = new ImageButton(context);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(container);
        // Width 0 with weight 1 lets the bar take whatever width the cell and button leave.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(cancelButton);
    }

    public WatermarkImageView getContainer()
    {
        return container;
    }

    /** percent is 0 to 100. */
    public void setProgress(int percent)
    {
        // ProgressBar clamps values outside 0 to the maximum.
        progressBar.setProgress(percent);
    }

    public void setOnCancelListener(OnClickListener listener)
    {
        // Replaces any earlier listener; null removes it.
        cancelButton.setOnClickListener(listener);
    }
}
