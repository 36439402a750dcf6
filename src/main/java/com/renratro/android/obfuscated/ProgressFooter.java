package com.renratro.android.obfuscated;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renratro.android.mediabackup.vault.activity.BackupProgressActivity;
import com.renratro.android.mediabackup.vault.att.R;

/** Leading row of the backup progress list: a spinner and the "uploading n items" text. */
public class ProgressFooter implements HeaderBinder<ProgressFooter.Holder> {
    public final Activity activity;
    @Nullable
    private TextView textView;

    public ProgressFooter(Activity activity) {
        this.activity = activity;
    }

    public static class Holder extends BackupStatusHolder {
        public final TextView textView;

        public Holder(View view) {
            super(view, view.findViewById(R.id.backup_progress_footer_progress));
            textView = view.findViewById(R.id.backup_progress_footer_text);
        }
    }

    /** The text of the bound row, or null before the row is first shown. */
    @Nullable
    public TextView getTextView() {
        return textView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_backup_progress_footer;
    }

    @Nullable
    @Override
    public Object getData() {
        return null;
    }

    @Override
    public Holder createViewHolder(View view, MediaGridAdapter2 adapter) {
        return new Holder(view);
    }

    /** Once the backup screen is complete (view type 1), the row shows neither spinner nor text. */
    @Override
    public void bind(Holder holder, int position, @Nullable MediaGridAdapter2 adapter) {
        textView = holder.textView;
        boolean complete = activity instanceof BackupProgressActivity && ((BackupProgressActivity) activity).getViewType() == 1;
        holder.getProgressView().setVisibility(complete ? View.GONE : View.VISIBLE);
        textView.setVisibility(complete ? View.GONE : View.VISIBLE);
    }
}
