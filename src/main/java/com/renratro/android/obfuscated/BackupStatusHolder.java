package com.renratro.android.obfuscated;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the backup status row shown above a backup gallery; the progress view is hidden once
 * the backup completes.
 */
public class BackupStatusHolder extends RecyclerView.ViewHolder {
    public final View progressView;

    public BackupStatusHolder(@NonNull View itemView, View progressView) {
        super(itemView);
        this.progressView = progressView;
    }

    public View getProgressView() {
        return progressView;
    }
}
