package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renratro.android.mediabackup.vault.att.R;

/**
 * Small badge over the backup toolbar icon. It shows a count when there is one and takes the
 * colour of its state.
 */
public class BackupIconBadge extends AppCompatTextView {

    public enum BadgeState {
        Red
    }

    public BackupIconBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeState(int count, BadgeState state) {
        setText(count > 0 ? String.valueOf(count) : null);
        if (state == BadgeState.Red) {
            setBackgroundResource(R.color.v2_error_red);
        }
    }
}
