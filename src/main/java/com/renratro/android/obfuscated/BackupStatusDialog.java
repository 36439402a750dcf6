package com.renratro.android.obfuscated;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that shows the backup status (its content comes from BackupDialogView).
 */
public class BackupStatusDialog extends Dialog {

    public BackupStatusDialog(Context context) {
        super(context);
    }
}
