/*
 * Builds the campaign dialog around one properties map that says whether it was opened from a
 * campaign link or from the app. That same map goes with every analytics event the dialog sends.
 * OK logs the press, stores that the user joined and opens DocumentBackupInfoDialog. Cancel only
 * logs the cancellation.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.ui.UISetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Document backup campaign invitation. Showing it records that it was shown; accepting adds the
 * user to the campaign and thanks them.
 */
public class DocumentBackupPopup extends AlertDialog {

    public DocumentBackupPopup(Activity activity, boolean fromCampaignLink) {
        super(activity);
        // A capacity of 1 fits the single source entry.
        Map<String, String> properties = new HashMap<>(1);
        properties.put("source", fromCampaignLink ? "Link" : "App");
        setTitle(R.string.coming_soon);
        setMessage(activity.getString(R.string.documents_backup_campaign_campaign_card_message));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> {
            UiEventTracker.logButtonPressedWithMap(activity, UIView.FullCloudBackupDocumentsAdd, UIEventScreen.Gallery, properties);
            // The joined flag is stored before the thank-you dialog opens, so it is set even if
            // that dialog is never seen.
            UISetting.DocumentBackupCampaignUserAdded.setValue(activity, true);
            new DocumentBackupInfoDialog(activity).show();
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (dialog, which) ->
                UiEventTracker.logActionPerformed(activity, UIEventAction.FullCloudBackupDocumentsCancelled, UIEventScreen.Gallery, properties));
        setOnShowListener(dialog -> {
            // The shown flag is stored on show rather than at construction, so a popup that is
            // built but never shown does not count as shown.
            UISetting.DocumentBackupCampaignPopShown.setValue(activity, true);
            UiEventTracker.logDialogShown(activity, UIView.FullCloudBackupDocumentsDialog);
        });
    }
}
