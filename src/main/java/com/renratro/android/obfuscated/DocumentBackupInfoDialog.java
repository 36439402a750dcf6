/*
 * Builds an alert with the coming-soon title, the campaign message and an OK button that only
 * dismisses it.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIView;

/** Tells a user who joined the document backup campaign that document backup is coming soon. */
public class DocumentBackupInfoDialog extends AlertDialog {

    public DocumentBackupInfoDialog(Activity activity) {
        super(activity);
        setTitle(R.string.coming_soon);
        setMessage(activity.getString(R.string.documents_backup_campaign_campaign_card_message));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
        // The view is logged on every show, not at construction, so a dialog that is built but
        // never shown sends no event.
        setOnShowListener(dialog -> UiEventTracker.logDialogShown(activity, UIView.FullCloudBackupDocumentsThankYouDialog));
    }
}
